/*
 * Shows one store category as six panels of books. initViews reads the sclass and isShowDialog
 * arguments and wires the tabs and the error view. prepareData runs on the first resume and calls
 * initStore, which fetches on a background thread and posts the result to handler. On the main
 * thread, handler dismisses the dialog and passes the result to parseData. parseData either shows
 * the error view or fills each panel through showBooks. Switching tabs does not reload this
 * fragment; it asks MainActivity.gotoStore for the other category.
 */
package com.zalvalia.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.zalvalia.BookDetailActivity;
import com.zalvalia.MainActivity;
import com.zalvalia.R;
import com.zalvalia.adapter.BookDetailGridImgAdapter;
import com.zalvalia.adapter.BookDetailListImgAdapter;
import com.zalvalia.adapter.CommonAdapter;
import com.zalvalia.comp.BookUtils;
import com.zalvalia.entities.AppBookDetail;
import com.zalvalia.entities.AppBookStore;
import com.zalvalia.entities.constant.BookStoreConstant;
import com.zalvalia.utils.HtmlUtil;

import java.util.List;

/**
 * 书城：一个分类（sclass）的各栏书籍，顶部四个标签切换分类
 */
public class BookStoreFragment extends StatefulFragment {
	/**
	 * Tab ids in sclass order: index i belongs to sclass i+1, so sclass must be 1 to 4 or
	 * TABS[sclass - 1] is out of range.
	 */
	private static final int[] TABS = { R.id.radio_s_1, R.id.radio_s_2, R.id.radio_s_3, R.id.radio_s_4 };

	private MainActivity pActivity;
	private int sclass;
	private boolean isShowDialog;
	private View contentView, errorView;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is dismissed even when the page is closing, so it never stays up; parsing
			// is skipped then because the views may be gone.
			if (isShowDialog) {
				pActivity.DialogDismiss();
			}
			if (!isFinishing()) {
				parseData((AppBookStore) msg.obj);
			}
		};
	};

	@Override
	protected int setContentView() {
		return R.layout.fragment_book_store;
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		pActivity = (MainActivity) getActivity();
		// With no "sclass" argument the male category is used; getArguments() must be non-null
		// here.
		sclass = getArguments().getInt("sclass", BookStoreConstant.SCLASS_MALE);
		isShowDialog = getArguments().getBoolean("isShowDialog", true);

		RadioGroup topGroup = (RadioGroup) view.findViewById(R.id.top_group);
		// The initial tab is checked before the listener is attached, so this selection does not
		// trigger gotoStore.
		topGroup.check(TABS[sclass - 1]);
		topGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < TABS.length; i++) {
					if (TABS[i] == checkedId) {
						// Maps a tab back to its category, for example the third tab gives
						// gotoStore(3).
						pActivity.gotoStore(i + 1);
					}
				}
			}
		});

		contentView = view.findViewById(R.id.main_pull_refresh_view);
		errorView = view.findViewById(R.id.error);
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The error view works as a retry button: it hides itself and repeats the whole
				// load.
				errorView.setVisibility(View.GONE);
				initStore();
			}
		});
	}

	@Override
	protected void prepareData() {
		super.prepareData();
		initStore();
	}

	private void initStore() {
		if (isShowDialog) {
			pActivity.DialogShow();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A null store means the fetch failed; parseData shows the error view for it.
				AppBookStore store = BookUtils.getBookStore(sclass);
				if (store != null && store.EditorList != null) {
					for (AppBookDetail book : store.EditorList) {
						// Only EditorList introductions are turned from HTML into plain text, and
						// this is done off the main thread; the other lists pass unchanged.
						book.setIntroduction(HtmlUtil.getTextFromHtml(book.getIntroduction()));
					}
				}
				// The message code 0 is not checked by handler; obj carries the store, possibly
				// null.
				handler.sendMessage(handler.obtainMessage(0, store));
			}
		}).start();
	}

	private void parseData(AppBookStore store) {
		if (store == null) {
			contentView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
			// Clears the prepared flag in StatefulFragment, so the next resume loads again even if
			// the error view is never tapped.
			refreshData();
			return;
		}
		contentView.setVisibility(View.VISIBLE);
		showBooks(R.id.lvEditorRecommended, new BookDetailListImgAdapter(getActivity()), store.EditorList);
		showBooks(R.id.gvHotRecommended, new BookDetailGridImgAdapter(getActivity()), store.HotList);
		showBooks(R.id.gvNewRecommended, new BookDetailGridImgAdapter(getActivity()), store.NewList);
		showBooks(R.id.gvPotentialRecommended, new BookDetailGridImgAdapter(getActivity()), store.PotentialList);
		showBooks(R.id.gvSellRecommended, new BookDetailGridImgAdapter(getActivity()), store.SellList);
		showBooks(R.id.gvfreeRecommended, new BookDetailGridImgAdapter(getActivity()), store.FreeList);
	}

	/**
	 * 每栏的书直接加入栏目的LinearLayout（在ScrollView中不用列表控件），点击打开书籍详情
	 */
	private void showBooks(int panelId, CommonAdapter<AppBookDetail> adapter, List<AppBookDetail> list) {
		// getView() must already exist; showBooks is only reached from handler after the
		// isFinishing() check.
		LinearLayout panel = (LinearLayout) getView().findViewById(panelId);
		panel.removeAllViews();
		adapter.setData(list);
		for (int i = 0; i < adapter.getCount(); i++) {
			// The book id is copied into a final local so each click listener keeps its own book.
			final int bid = adapter.getItem(i).getBId();
			// No convertView is reused; each book gets a fresh view that stays in the panel.
			View item = adapter.getView(i, null, panel);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), BookDetailActivity.class);
					intent.putExtra("bid", bid);
					startActivity(intent);
				}
			});
			// Vertical panels give rows the full width; horizontal panels let each item keep its
			// own width.
			panel.addView(item, panel.getOrientation() == LinearLayout.VERTICAL ? ViewGroup.LayoutParams.MATCH_PARENT
					: ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public void onDetach() {
		pActivity.DialogDismiss();
		// Drops a result already queued. A result posted after detach still reaches handleMessage,
		// where isFinishing() is true because getActivity() returns null, so parseData is skipped.
		handler.removeCallbacksAndMessages(null);
		super.onDetach();
	}
}
