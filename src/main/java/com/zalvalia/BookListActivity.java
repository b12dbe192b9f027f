/*
 * Lists books, either by category with word-count and completion filters or as a ranking.
 * initActivityViews reads the extras and wires the views. prepareActivityData starts the first
 * load, and LoadData restarts from page 1 after any filter change. loadData fetches a page on a
 * new thread and posts the list to the handler with the current loadSeq in arg1. parseInitData
 * then replaces the list or parseMoreData appends to it.
 */
package com.zalvalia;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pullrefresh.PullToRefreshBase;
import com.pullrefresh.PullToRefreshListView;
import com.zalvalia.adapter.BookDetailListImgAdapter;
import com.zalvalia.comp.BookUtils;
import com.zalvalia.comp.CFun;
import com.zalvalia.comp.Common;
import com.zalvalia.entities.AppBookDetail;
import com.zalvalia.utils.HtmlUtil;
import com.zalvalia.widget.DefaultLoadDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BookListActivity extends BaseActivity {
	private final int pageSize = 20;
	private BookDetailListImgAdapter adapter;
	private PullToRefreshListView pullToRefreshListView;
	private Dialog dialog;
	private View errorView;
	private View noDataView;
	/**
	 * True only when the "to" extra equals 2. It selects the ranking fetch and the rank-style
	 * adapter, and it keeps the filter panel hidden.
	 */
	private boolean isRank = false;
	// 小说分类编号
	private String sClass = "0";
	// 小说绑定线分类编号
	private String bClass = "0";
	private static final int HANDLER_INIT_LIST = 1;
	private static final int HANDLER_LOAD_MORE = 2;
	private RadioGroup groupWords;
	private LinearLayout classFiliterOne;
	private LinearLayout classFiliterSec;
	private RadioGroup groupProcess;
	FrameLayout container;
	// Raised on each filter change; results of loads started before it are dropped.
	private int loadSeq = 0;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (isFinishing()) {
				dialog.dismiss();
				return;
			}
			// The sequence captured when each load started travels in arg1. Because loadSeq is
			// raised on each filter change, a mismatch means the result belongs to the old
			// filters.
			if (msg.arg1 != loadSeq)
				return;
			switch (msg.what) {
			case HANDLER_INIT_LIST:
				parseInitData(msg.obj);
				break;
			case HANDLER_LOAD_MORE:
				parseMoreData(msg.obj);
				break;
			default:
				break;
			}

		};
	};

	@Override
	protected int getContentView() {
		return R.layout.booklist;
	}

	@Override
	protected void initActivityViews() {
		Intent intent = getIntent();

		// Both class numbers keep "0" unless their extra is supplied.
		if (intent.hasExtra("sc")) {
			sClass = intent.getStringExtra("sc");
		}
		if (intent.hasExtra("bc")) {
			bClass = intent.getStringExtra("bc");
		}
		String cTitle = intent.getStringExtra("ctitle");
		isRank = intent.getIntExtra("to", 0) == 2 ? true : false;
		classFiliterOne = (LinearLayout) findViewById(R.id.panelClassFliter);
		classFiliterSec = (LinearLayout) findViewById(R.id.panelClassFliterSec);
		groupWords = (RadioGroup) findViewById(R.id.groupWords);
		groupProcess = (RadioGroup) findViewById(R.id.groupProcess);
		Button btnBack = (Button) findViewById(R.id.btnLeft);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.tvTitle);
		title.setText(cTitle);
		noDataView = findViewById(R.id.no_data);
		errorView = findViewById(R.id.error);
		errorView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				errorView.setVisibility(View.GONE);
				dialog.show();
				loadData(false);
			}
		});
		adapter = new BookDetailListImgAdapter(this);
		// In rank mode no filter listeners are attached, so LoadData is never triggered.
		if (isRank) {
			adapter.showRank();
		} else {
			classFiliterOne.setVisibility(View.VISIBLE);
			groupWords.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					LoadData();
				}
			});

			groupProcess.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					LoadData();
				}
			});
		}

		pullToRefreshListView = new PullToRefreshListView(this);
		pullToRefreshListView.setPullLoadEnabled(false);
		pullToRefreshListView.setScrollLoadEnabled(true);
		ListView listView = pullToRefreshListView.getRefreshableView();
		int padding = getResources().getDimensionPixelSize(R.dimen.standard_horizontal_padding);
		listView.setPadding(padding, 0, padding, 0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(BookListActivity.this, BookDetailActivity.class);
				intent.putExtra("bid", adapter.getItem(position).getBId());
				startActivity(intent);
			}
		});
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(true);
			}
		});

		container = (FrameLayout) findViewById(R.id.container);
		container.addView(pullToRefreshListView);
		dialog = new DefaultLoadDialog(this, R.style.loading_dialog);
	}

	/**
	 * Clears the shown list and raises loadSeq before starting page 1. That way, in-flight results
	 * for the old filters are ignored and the page count used for paging restarts from an empty
	 * adapter.
	 */
	private void LoadData() {
		List<AppBookDetail> list = new ArrayList<AppBookDetail>();
		dialog.show();
		adapter.setData(list);
		loadSeq++;
		// Ends any pull-up indicator left running by a load whose result will now be dropped.
		pullToRefreshListView.onPullUpRefreshComplete();
		loadData(false);
	}

	/**
	 * 获取字数查询条件
	 */
	private String GetWords() {
		// Maps the checked word-count button to "1" to "3". No selection or any other button gives
		// "0".
		String s = "0";
		switch (groupWords.getCheckedRadioButtonId()) {
		case R.id.radio_w_1:

			s = "1";
			break;
		case R.id.radio_w_2:

			s = "2";
			break;
		case R.id.radio_w_3:
			s = "3";
			break;

		default:

			s = "0";
			break;
		}
		return s;
	}

	/**
	 * 获取完本查询条件
	 */
	private String GetProcess() {
		// Maps the checked completion button to "1" or "2", and anything else to "0".
		String s = "0";
		switch (groupProcess.getCheckedRadioButtonId()) {
		case R.id.radio_p_1:

			s = "1";
			break;
		case R.id.radio_p_2:
			s = "2";
			break;
		default:

			s = "0";
			break;
		}
		return s;
	}

	@Override
	protected void prepareActivityData() {
		pullToRefreshListView.setVisibility(ListView.GONE);
		errorView.setVisibility(View.GONE);
		noDataView.setVisibility(View.GONE);
		dialog.show();
		loadData(false);
	}

	private void loadData(final boolean isMore) {
		// Captured on the calling thread before the worker starts, so the result is tagged with
		// the sequence in force when the load was requested.
		final int seq = loadSeq;
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<AppBookDetail> list = null;
				// The filter buttons are read when the worker runs, not when loadData was called.
				String words = GetWords();
				String processStep = GetProcess();
				try {
					int currePage = 1;
					if (isMore) {
						// Requests the page after those already held, as counted by
						// Common.GetPageCount.
						currePage = Common.GetPageCount(adapter.getCount(), pageSize) + 1;
					}

					if (isRank) {
						// The ranking fetch uses only the page and sClass. The word-count,
						// completion and bClass filters are ignored.
						list = BookUtils.getBookListRank(currePage, sClass);

					} else {
						list = BookUtils.getBookList(currePage, bClass, sClass, words, processStep);
					}
					if (list != null && !list.isEmpty()) {
						for (AppBookDetail bookDetail : list) {
							// Introductions are turned from HTML into plain text here, off the
							// main thread, before the list reaches the adapter.
							String introduction = HtmlUtil.getTextFromHtml(bookDetail.getIntroduction());
							bookDetail.setIntroduction(introduction);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs even after an exception, so a reply is always posted. On failure the
					// list is still null, which shows the error view on a first load or stops
					// paging on a later one.
					if (isMore) {

						handler.sendMessage(handler.obtainMessage(HANDLER_LOAD_MORE, seq, 0, list));
					} else {
						handler.sendMessage(handler.obtainMessage(HANDLER_INIT_LIST, seq, 0, list));
					}
				}

			}
		}).start();
	}

	private void parseInitData(Object obj) {
		// A null list means failure, and an empty one shows the no-data view. Otherwise the list
		// replaces the adapter contents.
		List<AppBookDetail> list = (List<AppBookDetail>) obj;
		if (list == null) {
			pullToRefreshListView.setVisibility(ListView.GONE);
			noDataView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
		} else if (list.size() == 0) {

			errorView.setVisibility(View.GONE);
			pullToRefreshListView.setVisibility(ListView.GONE);
			noDataView.setVisibility(View.VISIBLE);
			pullToRefreshListView.setHasMoreData(false);
		} else {
			noDataView.setVisibility(View.GONE);
			errorView.setVisibility(View.GONE);
			pullToRefreshListView.setVisibility(ListView.VISIBLE);
			// A full page of 20 allows further scroll loading. For example, 20 rows keep it on,
			// while 13 rows turn it off.
			pullToRefreshListView.setHasMoreData(list.size() == pageSize);
			adapter.setData(list);
		}
		dialog.dismiss();
		pullToRefreshListView.onPullDownRefreshComplete();
		pullToRefreshListView.setLastUpdatedLabel(CFun.getCurrentDate());
	}

	private void parseMoreData(Object obj) {
		List<AppBookDetail> list = (List<AppBookDetail>) obj;
		// Null or empty pages end paging without any message. Non-empty pages are appended, and a
		// short page also ends paging.
		if (list == null || list.size() == 0) {
			pullToRefreshListView.setHasMoreData(false);
		} else {

			pullToRefreshListView.setHasMoreData(list.size() == pageSize);
			adapter.append(list);
		}
		pullToRefreshListView.onPullUpRefreshComplete();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		dialog.dismiss();
		// Drops queued results so no view is updated after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
