/*
 * Hosts the bookshelf as the main content, with a right-side sliding menu whose own container
 * shows store, search, category, ranking or personal pages, picked by a bottom radio group. At
 * start it either stores the sex passed in the intent or starts the book caching service, which
 * finish stops again. The store page is built once by initStore. A worker thread fetches a
 * pending-note count and hands it to the main thread for the footer badge. The back key closes
 * search first, then the menu, then asks to exit.
 */
package com.zalvalia;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvalia.comp.LoginHistory;
import com.zalvalia.comp.UpdateManager;
import com.zalvalia.comp.UserUtils;
import com.zalvalia.entities.AppNoteTotal;
import com.zalvalia.entities.User;
import com.zalvalia.entities.constant.BookStoreConstant;
import com.zalvalia.fragment.BookClassFragment;
import com.zalvalia.fragment.BookStoreFragment;
import com.zalvalia.fragment.BookshelfFragment;
import com.zalvalia.fragment.MyFragment;
import com.zalvalia.fragment.RankFragment;
import com.zalvalia.fragment.SearchFragment;
import com.zalvalia.local.CommonLocal;
import com.zalvalia.local.UserLocal;
import com.zalvalia.readhelper.DbHelper;
import com.zalvalia.widget.CommonDialog;
import com.zalvalia.widget.DefaultLoadDialog;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends StatefulActivity {

	private SlidingMenu slidingMenu; // 侧边栏对象
	private RadioGroup rgBottomMenu;
	/**
	 * Last store class shown; reselecting the store tab reopens that class.
	 */
	private int curClass;

	private BookshelfFragment bookshelfFragment;
	/**
	 * Nothing resets this, so the store is built by initStore at most once per activity.
	 */
	private boolean isInitStore = false;
	private CommonDialog exitDialog;
	private Button rightBtn;
	private TextView tvTitle;
	private TextView showMessage;// 底部控制底部消息的显示
	/**
	 * Read once when the menu is built; 1 means male, matching the isMale mapping in onCreate.
	 */
	private int sex;
	/**
	 * Written on the note worker thread and read by handler on the main thread.
	 */
	private AppNoteTotal noteTotal = null;
	private Dialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		boolean isMale = true;

		waitDialog = new DefaultLoadDialog(this, R.style.loading_dialog);

		Intent intent = getIntent();
		// A present isMale extra is stored as 1 for male, 2 for female. Without it, the caching
		// service starts only when the uncached-shelf query returns non-null.
		if (intent.hasExtra("isMale")) {
			isMale = intent.getBooleanExtra("isMale", true);
			CommonLocal.getInstance().setSex(isMale ? 1 : 2);
		} else {
			DbHelper dbHelper = DbHelper.Instance(this);
			if (dbHelper.getShelfAndUncache() != null) {
				Intent in = new Intent("com.zalvalia.service.action.CACHEBOOK_SERVICE");
				in.setPackage(getPackageName());
				startService(in);
			}
		}
		processExtraData(intent);
	}

	@Override
	protected void initActivityViews() {
		super.initActivityViews();

		findViewById(R.id.btnLeft).setVisibility(View.GONE);
		tvMainTitle = (TextView) findViewById(R.id.tvTitle);
		rightBtn = (Button) findViewById(R.id.btnRight);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showBookStore();
			}
		});

		// When updateStatus reports true, the store is not pre-built and note counts are fetched
		// neither here nor in onResume.
		if (LoginHistory.updateStatus())
			isFirst = true;
		UpdateManager um = new UpdateManager(this);
		um.CheckVesion(false);
		// 加入书架信息
		bookshelfFragment = new BookshelfFragment();
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.container, bookshelfFragment);
		// commitAllowingStateLoss lets the replace run even after state is saved, accepting that
		// it may be lost on restore.
		transaction.commitAllowingStateLoss();

		initSlidingMenu(isFirst);
		if (!isFirst)
			GetNoteInfo();
	}

	boolean isFirst = false;

	/**
	 * 初始化滑动栏
	 */
	private void initSlidingMenu(boolean isFirst) {
		// 设置滑动栏
		slidingMenu = new SlidingMenu(this);
		// The menu slides in from the right and can be dragged from anywhere on either layer.
		slidingMenu.setMode(SlidingMenu.RIGHT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.setFadeDegree(0.35f);// 内容区域渐变效果范围
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		// The menu layout holds container_bookstore, so store-side fragments never replace the
		// bookshelf in R.id.container.
		slidingMenu.setMenu(R.layout.activity_book_store);
		slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				initStore();
			}
		});
		sex = CommonLocal.getInstance().getSex();
		View view = findViewById(R.id.menuLayout);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		Button leftBtn = (Button) view.findViewById(R.id.btnLeft);
		leftBtn.setBackgroundResource(R.drawable.back_nm);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				slidingMenu.showContent();
			}
		});
		// A local that shadows the field; the field keeps the main title bar's button used by
		// toEditorModel.
		Button rightBtn = (Button) view.findViewById(R.id.btnRight);
		rightBtn.setText(R.string.bookshelf);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				slidingMenu.showContent();
			}
		});
		showMessage = (TextView) view.findViewById(R.id.tvFootShowMessage);
		rgBottomMenu = (RadioGroup) view.findViewById(R.id.bottom_group);

		rgBottomMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				// Uses curClass, so returning to the tab keeps the last class and shows the
				// loading dialog.
				case R.id.radio_bookstore:
					gotoStore(curClass);
					break;
				case R.id.radio_search:
					gotoSearch();
					break;
				case R.id.radio_classify:
					gotoClass();
					break;
				case R.id.radio_ranking:
					gotoRank();
					break;
				case R.id.radio_my:
					gotoMy();
					break;
				default:
					break;
				}
			}
		});

		// On a non-first launch the store is pre-built 500 ms after setup; on a first launch it
		// waits until the menu is opened.
		if (!isFirst)
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					initStore();
				}
			}, 500);
	}

	/**
	 * Guarded so the store is built once, whether from the delayed post or the first menu open.
	 * Sex 1 opens the male store; any other value opens the female one.
	 */
	public void initStore() {
		if (!isInitStore) {
			isInitStore = true;
			if (sex == 1)
				gotoStore(BookStoreConstant.SCLASS_MALE, false);
			else
				gotoStore(BookStoreConstant.SCLASS_FEMALE, false);
		}
	}

	/**
	 * Only one view is ignored at a time, since earlier ones are cleared. Does nothing before the
	 * menu exists.
	 */
	public void addIgnoredView(View v) {
		if (slidingMenu != null) {
			slidingMenu.clearIgnoredViews();
			slidingMenu.addIgnoredView(v);
		}
	}

	public boolean isMenuShowing() {
		return slidingMenu.isMenuShowing();
	}

	public void showBookStore() {
		slidingMenu.showMenu();
	}

	public void gotoStore(int sClass) {
		gotoStore(sClass, true);
	}

	/**
	 * isShowDialog reaches the fragment through its arguments. initStore passes false, and the
	 * public overload used by the tab passes true.
	 */
	private void gotoStore(int sClass, boolean isShowDialog) {
		curClass = sClass;
		tvTitle.setText(R.string.bookstore);
		Bundle bundle = new Bundle();
		bundle.putInt("sclass", sClass);
		bundle.putBoolean("isShowDialog", isShowDialog);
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

	private void changeFragment(Fragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.container_bookstore, fragment);
		transaction.commitAllowingStateLoss();
	}

	private TextView tvMainTitle;

	/**
	 * 切换书架编辑模式：编辑时禁止滑动菜单并隐藏右侧按钮
	 */
	public void toEditorModel(boolean isEditor) {
		if (isEditor) {
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			tvMainTitle.setText(R.string.bookshelf_manager);
			rightBtn.setVisibility(View.GONE);
		} else {
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			tvMainTitle.setText(R.string.app_name);
			rightBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True only when the menu container holds a SearchFragment whose isBack returns true.
	 * Otherwise back falls through to the menu and exit logic.
	 */
	private boolean isSearchBack() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(
				R.id.container_bookstore);
		if (fragment != null && fragment instanceof SearchFragment)
			return ((SearchFragment) fragment).isBack();
		return false;
	}

	/**
	 * Built lazily and then reused. OK clears the image memory cache, dismisses and finishes; any
	 * other button cancels.
	 */
	private void showExitDialog() {
		if (exitDialog == null) {
			exitDialog = new CommonDialog(this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.btn_ok) {
						ImageLoader.getInstance().clearMemoryCache();
						exitDialog.dismiss();
						finish();
					} else {
						exitDialog.cancel();
					}
				}
			});
			exitDialog.setMessages(R.string.msg_exit_app);
		}
		exitDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and menu return true, so the default back handling never runs; other keys go to
		// super.
		boolean handle = true;
		if (isFinishing())
			return handle;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (!isSearchBack()) {
				if (slidingMenu.isMenuShowing()) {
					slidingMenu.showContent();
				} else if (!bookshelfFragment.isEditor()) {
					showExitDialog();
				}
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			break;
		default:
			handle = super.onKeyDown(keyCode, event);
		}
		return handle;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		processExtraData(intent);
	}

	/**
	 * toBookshelf takes priority over bid. A bid opens the detail screen, with 0 if the extra is
	 * not an int.
	 */
	private void processExtraData(Intent intent) {
		if (intent.hasExtra("toBookshelf")) {
			slidingMenu.showContent(false);
		} else if (intent.hasExtra("bid")) {
			Intent in = new Intent(this, BookDetailActivity.class);
			in.putExtra("bid", intent.getIntExtra("bid", 0));
			startActivity(in);
		}
	}

	/**
	 * For example, 3 shows "3". Zero or negative hides the badge and resets the text to "0".
	 */
	public void SetFootShowMessage(int msgTotal) {
		if (msgTotal > 0) {
			showMessage.setText(String.valueOf(msgTotal));
			showMessage.setVisibility(View.VISIBLE);
		} else {
			showMessage.setText("0");
			showMessage.setVisibility(View.GONE);
		}
	}

	/**
	 * Bound to the thread that creates the activity, so the badge is updated on the main thread.
	 * It relies on noteTotal being set before the message is sent.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			SetFootShowMessage(noteTotal.getCmd());
		}
	};

	/**
	 * 获取等待回复的信息数
	 */
	private void GetNoteInfo() {
		// Posts only for a logged-in user with id above 0, and only when the result is an
		// AppNoteTotal; otherwise the badge keeps its value.
		new Thread(new Runnable() {

			@Override
			public void run() {
				User user = UserLocal.getInstance().getUser();
				if (user != null) {
					int uId = user.getId();
					if (uId > 0) {
						Object obj = UserUtils.GetNoteInfo(uId);
						if (obj instanceof AppNoteTotal) {
							noteTotal = (AppNoteTotal) obj;
							handler.sendMessage(handler.obtainMessage(0));
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Shared loading dialog that other screens can show and hide through this activity.
	 */
	public void DialogShow() {
		waitDialog.show();
	}

	public void DialogDismiss() {
		waitDialog.dismiss();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isFirst)
			GetNoteInfo();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void finish() {
		// Stops the caching service that onCreate may have started.
		Intent in = new Intent("com.zalvalia.service.action.CACHEBOOK_SERVICE");
		in.setPackage(getPackageName());
		stopService(in);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After normal teardown the whole process ends, taking its services and static state with
		// it.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
