/*
 * Hosts a bookstore screen where a bottom radio group swaps one fragment at a time into the
 * container_bookstore area, and the title text follows the chosen tab. Views are wired in the
 * initActivityViews hook, which also opens the store for the reader's stored sex. The store class
 * last opened is kept in curClass, so reselecting the store tab reopens it. The back key is first
 * offered to an open search fragment.
 */
package com.zalvalia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvalia.entities.constant.BookStoreConstant;
import com.zalvalia.fragment.BookClassFragment;
import com.zalvalia.fragment.BookStoreFragment;
import com.zalvalia.fragment.MyFragment;
import com.zalvalia.fragment.RankFragment;
import com.zalvalia.fragment.SearchFragment;
import com.zalvalia.local.CommonLocal;
import com.umeng.analytics.MobclickAgent;

public class BookStoreActivity extends StatefulActivity {

	private RadioGroup rgBottomMenu;

	private TextView tvTitle;
	/**
	 * Read once from CommonLocal when views are set up, so later changes are not seen until
	 * initActivityViews runs again.
	 */
	private int sex;
	private int curClass;
	private FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_store);
	}

	@Override
	protected void initActivityViews() {
		super.initActivityViews();
		fragmentManager = getSupportFragmentManager();

		sex = CommonLocal.getInstance().getSex();
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		Button btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setBackgroundResource(R.drawable.back_nm);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The bookshelf button only finishes this activity, just as the back button does.
		Button btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setText(R.string.bookshelf);
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rgBottomMenu = (RadioGroup) findViewById(R.id.bottom_group);
		rgBottomMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each check builds a fresh fragment, so a tab does not keep its earlier scroll
				// position or input when the user comes back to it.
				switch (checkedId) {
				case R.id.radio_bookstore:
					gotoStore(curClass);
					break;
				case R.id.radio_classify:
					gotoClass();
					break;
				case R.id.radio_ranking:
					gotoRank();
					break;
				case R.id.radio_search:
					gotoSearch();
					break;
				case R.id.radio_my:
					gotoMy();
					break;
				default:
					break;
				}
			}

		});
		gotoStore();
	}

	/**
	 * Sex 1 opens the male store; any other value, including unset, opens the female one.
	 */
	private void gotoStore() {
		if (sex == 1) {
			gotoStore(BookStoreConstant.SCLASS_MALE);
		} else {
			gotoStore(BookStoreConstant.SCLASS_FEMALE);
		}
	}

	/**
	 * Records sClass in curClass and hands it to the new BookStoreFragment under the key sclass.
	 * For example, gotoStore(SCLASS_MALE), then ranking, then the store tab reopens the male
	 * store.
	 */
	public void gotoStore(int sClass) {
		this.curClass = sClass;
		tvTitle.setText(R.string.bookstore);
		Bundle bundle = new Bundle();
		bundle.putInt("sclass", sClass);
		BookStoreFragment bookStoreFragment = new BookStoreFragment();
		bookStoreFragment.setArguments(bundle);
		changeFragment(bookStoreFragment);
	}

	private void gotoClass() {
		tvTitle.setText(R.string.classify);
		changeFragment(new BookClassFragment());
	}

	private void gotoRank() {
		tvTitle.setText(R.string.ranking);
		changeFragment(new RankFragment());
	}

	private void gotoSearch() {
		tvTitle.setText(R.string.search);
		changeFragment(new SearchFragment());
	}

	private void gotoMy() {
		tvTitle.setText(R.string.my);
		changeFragment(new MyFragment());
	}

	/**
	 * replace removes whatever fragment is in the container. commitAllowingStateLoss does not
	 * throw after the activity state is saved, but such a change can be lost when the activity is
	 * restored.
	 */
	private void changeFragment(Fragment fragment) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.container_bookstore, fragment);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * True only when the container holds a SearchFragment whose isBack() returns true; any other
	 * fragment, or none, gives false.
	 */
	private boolean isSearchBack() {
		Fragment curFragment = fragmentManager
				.findFragmentById(R.id.container_bookstore);
		if (curFragment != null && curFragment instanceof SearchFragment) {
			return ((SearchFragment) curFragment).isBack();
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When isSearchBack() is true the back key is consumed and the activity stays open;
		// otherwise normal back handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && isSearchBack()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
