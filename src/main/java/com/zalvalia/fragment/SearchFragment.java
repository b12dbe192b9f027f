/*
 * Search page. It shows a grid of hot words, and a result list built in code as a
 * PullToRefreshListView and added into the result FrameLayout. search() checks and trims the word,
 * resets the results and calls loadData(false). loadData chooses a page from the current item
 * count, fetches it on a background thread, turns the introductions from HTML into plain text and
 * posts the list with HANDLER_INIT_LIST or HANDLER_LOAD_MORE. handler dismisses the dialog and
 * passes the list to parseInitData or parseMoreData. key is shared, so later page loads keep the
 * word of the last search.
 */
package com.zalvalia.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;

import com.pullrefresh.PullToRefreshBase;
import com.pullrefresh.PullToRefreshListView;
import com.zalvalia.BookDetailActivity;
import com.zalvalia.R;
import com.zalvalia.adapter.BookDetailListImgAdapter;
import com.zalvalia.comp.BookUtils;
import com.zalvalia.comp.Common;
import com.zalvalia.entities.AppBookDetail;
import com.zalvalia.utils.HtmlUtil;
import com.zalvalia.widget.DefaultLoadDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索：热门搜索词，搜索结果分页加载；结果页按返回键回到热门搜索词
 */
public class SearchFragment extends StatefulFragment {
	private static final int HANDLER_INIT_LIST = 1;
	private static final int HANDLER_LOAD_MORE = 2;
	/**
	 * Used twice: to work out the next page number from the item count, and to decide whether a
	 * full page means more may follow.
	 */
	private static final int pageSize = 20;

	private EditText searchKey;
	private View hotPanel, resultPanel, noDataView;
	private PullToRefreshListView pullToRefreshListView;
	private BookDetailListImgAdapter adapter;
	private Dialog dialog;
	private String key;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			dialog.dismiss();
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case HANDLER_INIT_LIST:
				parseInitData((List<AppBookDetail>) msg.obj);
				break;
			case HANDLER_LOAD_MORE:
				parseMoreData((List<AppBookDetail>) msg.obj);
				break;
			}
		};
	};

	@Override
	protected int setContentView() {
		return R.layout.fragment_search;
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		dialog = new DefaultLoadDialog(getActivity(), R.style.loading_dialog);
		searchKey = (EditText) view.findViewById(R.id.searchKey);
		view.findViewById(R.id.buttonsearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search(searchKey.getText().toString());
			}
		});

		hotPanel = view.findViewById(R.id.hotPanel);
		final String[] words = getResources().getStringArray(R.array.hotwordlist);
		GridView gvHot = (GridView) view.findViewById(R.id.gvHotRecommended);
		gvHot.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, words));
		gvHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				searchKey.setText(words[position]);
				search(words[position]);
			}
		});

		adapter = new BookDetailListImgAdapter(getActivity());
		pullToRefreshListView = new PullToRefreshListView(getActivity());
		// The list gets more pages through onPullUpToRefresh, which calls loadData(true).
		pullToRefreshListView.setPullLoadEnabled(false);
		pullToRefreshListView.setScrollLoadEnabled(true);
		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), BookDetailActivity.class);
				intent.putExtra("bid", adapter.getItem(position).getBId());
				startActivity(intent);
			}
		});
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling down reloads page 1 for the same key; it does not show the loading
				// dialog.
				loadData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(true);
			}
		});
		resultPanel = view.findViewById(R.id.result);
		((FrameLayout) resultPanel).addView(pullToRefreshListView);
		noDataView = view.findViewById(R.id.no_data);
	}

	private void search(String word) {
		// A blank word only shows a hint; key and the current results are left as they are.
		if (word.trim().length() == 0) {
			showToast(R.string.key_is_null_hint);
			return;
		}
		key = word.trim();
		// Clears the old results first, so the page count for later loads starts from zero.
		adapter.setData(new ArrayList<AppBookDetail>());
		noDataView.setVisibility(View.GONE);
		hotPanel.setVisibility(View.GONE);
		resultPanel.setVisibility(View.VISIBLE);
		dialog.show();
		loadData(false);
	}

	private void loadData(final boolean isMore) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A fresh search always asks for page 1. A further load takes the page number that
				// Common.GetPageCount derives from the items already shown, plus one.
				// adapter.getCount() is read here on the worker thread.
				int page = isMore ? Common.GetPageCount(adapter.getCount(), pageSize) + 1 : 1;
				List<AppBookDetail> list = BookUtils.searchBook(key, page);
				if (list != null) {
					for (AppBookDetail book : list) {
						book.setIntroduction(HtmlUtil.getTextFromHtml(book.getIntroduction()));
					}
				}
				// A null list means the request failed; each parse method handles that case.
				handler.sendMessage(handler.obtainMessage(isMore ? HANDLER_LOAD_MORE : HANDLER_INIT_LIST, list));
			}
		}).start();
	}

	private void parseInitData(List<AppBookDetail> list) {
		pullToRefreshListView.onPullDownRefreshComplete();
		// On failure the list that search() emptied stays empty, and only a network toast appears.
		if (list == null) {
			showToast(R.string.error_not_network);
			return;
		}
		// 只有满一页才继续滚动加载
		pullToRefreshListView.setHasMoreData(list.size() == pageSize);
		// An empty first page shows the no-data view instead of an empty list.
		noDataView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.setData(list);
	}

	private void parseMoreData(List<AppBookDetail> list) {
		// A null or empty page ends loading. Otherwise a full page keeps loading on, for example
		// 20 items, while a short page such as 7 items ends it.
		if (list == null || list.isEmpty()) {
			pullToRefreshListView.setHasMoreData(false);
		} else {
			pullToRefreshListView.setHasMoreData(list.size() == pageSize);
			adapter.append(list);
		}
		// Called on every branch, so the list never stays in its loading state.
		pullToRefreshListView.onPullUpRefreshComplete();
	}

	/**
	 * 在结果页时回到热门搜索词并返回true，否则返回false
	 */
	public boolean isBack() {
		// Only the panels switch; the results stay in the adapter until the next search.
		if (resultPanel.getVisibility() == View.VISIBLE) {
			resultPanel.setVisibility(View.GONE);
			hotPanel.setVisibility(View.VISIBLE);
			return true;
		}
		return false;
	}

	@Override
	public void onDestroy() {
		dialog.dismiss();
		// Drops queued results. A result posted later is ignored because isFinishing() is true
		// once the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
