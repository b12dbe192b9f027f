/*
 * Base for the user's paged record lists. initActivityViews builds a pull-to-refresh list inside
 * the container using the subclass's adapter, and prepareActivityData, run after it, hides the
 * list and loads page 1. Each load runs loadPage on a background thread with the stored user's id
 * and posts the result to the handler. Page 1 goes to parseData, which picks the list, empty view
 * or error view; later pages go to parseMoreData, which appends rows. Subclasses supply the
 * layout, the fetch, how a list is pulled out of the result, and the adapter.
 */
package com.zalvalia;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.pullrefresh.PullToRefreshBase;
import com.pullrefresh.PullToRefreshListView;
import com.zalvalia.adapter.CommonAdapter;
import com.zalvalia.comp.CFun;
import com.zalvalia.comp.Common;
import com.zalvalia.entities.ZheStatus;
import com.zalvalia.local.UserLocal;
import com.zalvalia.widget.UserLoadDialog;

import java.util.List;

/**
 * 用户的分页记录列表（充值记录、订阅记录、我的评论），滚动到底部加载下一页
 */
public abstract class PagedListActivity<T> extends BaseActivity {
	private static final int HANDLER_INIT_LIST = 1;
	private static final int HANDLER_LOAD_MORE = 2;
	/**
	 * A page that comes back with exactly this many rows is taken to mean more may follow.
	 */
	private final int pageSize = 10;

	private PullToRefreshListView pullToRefreshListView;
	private CommonAdapter<T> adapter;
	private View noDataView;
	private View errorView;
	private Dialog dialog;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// While the screen is closing, only the dialog is dismissed and the result is dropped.
			if (isFinishing()) {
				dialog.dismiss();
				return;
			}
			switch (msg.what) {
			case HANDLER_INIT_LIST:
				parseData(msg.obj);
				break;
			case HANDLER_LOAD_MORE:
				parseMoreData(msg.obj);
				break;
			}
		}
	};

	/** 服务器返回：数据、ZheStatus 或 null（网络错误） */
	protected abstract Object loadPage(int uId, int page, int pageSize);

	protected abstract List<T> getList(Object data);

	protected abstract CommonAdapter<T> createAdapter();

	@Override
	protected void initActivityViews() {
		findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		noDataView = findViewById(R.id.no_data);
		errorView = findViewById(R.id.error);
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the error view retries page 1 behind the dialog.
				errorView.setVisibility(View.GONE);
				dialog.show();
				loadData(false);
			}
		});

		pullToRefreshListView = new PullToRefreshListView(this);
		// Next pages load by scrolling to the end rather than by pulling up.
		pullToRefreshListView.setPullLoadEnabled(false);
		pullToRefreshListView.setScrollLoadEnabled(true);
		adapter = createAdapter();
		pullToRefreshListView.getRefreshableView().setAdapter(adapter);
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
		((FrameLayout) findViewById(R.id.container)).addView(pullToRefreshListView);
		dialog = new UserLoadDialog(this, R.style.loading_dialog);
	}

	@Override
	protected void prepareActivityData() {
		// The list stays hidden until the first result decides which view to show.
		pullToRefreshListView.setVisibility(View.GONE);
		dialog.show();
		loadData(false);
	}

	private void loadData(final boolean isMore) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int page = 1;
				if (isMore) {
					// The next page number is worked out from the rows already in the adapter and
					// pageSize, plus one.
					page = Common.GetPageCount(adapter.getCount(), pageSize) + 1;
				}
				// The user id is read on the worker thread, at the time of the request.
				Object object = loadPage(UserLocal.getInstance().getUser().getId(), page, pageSize);
				handler.sendMessage(handler.obtainMessage(isMore ? HANDLER_LOAD_MORE : HANDLER_INIT_LIST, object));
			}
		}).start();
	}

	/**
	 * After each call, exactly one of the three views is visible.
	 */
	private void show(View view) {
		pullToRefreshListView.setVisibility(view == pullToRefreshListView ? View.VISIBLE : View.GONE);
		noDataView.setVisibility(view == noDataView ? View.VISIBLE : View.GONE);
		errorView.setVisibility(view == errorView ? View.VISIBLE : View.GONE);
	}

	private void parseData(Object object) {
		if (object == null) {
			show(errorView);
		} else if (object instanceof ZheStatus) {
			ZheStatus status = (ZheStatus) object;
			// 101 表示没有数据
			if (status.getErrStatus() == 101) {
				show(noDataView);
			} else {
				show(errorView);
				showToast(status.getErrorMessage());
			}
		} else {
			List<T> list = getList(object);
			// A result whose list is null counts as an error; an empty list counts as no data.
			if (list == null) {
				show(errorView);
			} else if (list.isEmpty()) {
				show(noDataView);
			} else {
				show(pullToRefreshListView);
				adapter.setData(list);
				// A page of 10 rows leaves more loading on; a page of 7 ends it.
				pullToRefreshListView.setHasMoreData(list.size() == pageSize);
			}
		}
		// These run for every outcome, so neither the dialog nor the refresh header stays shown.
		dialog.dismiss();
		pullToRefreshListView.onPullDownRefreshComplete();
		pullToRefreshListView.setLastUpdatedLabel(CFun.getCurrentDate());
	}

	private void parseMoreData(Object object) {
		// Both null and ZheStatus results give no list.
		List<T> list = object == null || object instanceof ZheStatus ? null : getList(object);
		if (list == null || list.isEmpty()) {
			// Any empty or failed next page stops further loading, network errors included.
			pullToRefreshListView.setHasMoreData(false);
			// 101 表示没有更多数据，其他错误才提示
			if (object instanceof ZheStatus && ((ZheStatus) object).getErrStatus() != 101) {
				showToast(((ZheStatus) object).getErrorMessage());
			}
		} else {
			pullToRefreshListView.setHasMoreData(list.size() == pageSize);
			// Appended rows raise adapter.getCount, so the next page number grows with them.
			adapter.append(list);
		}
		pullToRefreshListView.onPullUpRefreshComplete();
	}

	@Override
	protected void onDestroy() {
		// Closes the dialog and drops pending results, so parseData is not run after destroy.
		dialog.dismiss();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
