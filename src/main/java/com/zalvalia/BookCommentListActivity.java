/*
 * Shows the comments on one book, with reload, paging and a "commend" (like) action. loadComment
 * and commend each fetch on a new background thread and post the result to the handler. The
 * handler hands it to parseData, parseMoreData or parseCommendData, which switch between the list,
 * the empty view and the error view. The field position holds the comment being commended and
 * blocks a second commend until the first reply arrives. onDestroy removes any messages still
 * queued.
 */
package com.zalvalia;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pullrefresh.PullToRefreshBase;
import com.pullrefresh.PullToRefreshListView;
import com.zalvalia.adapter.BookCommentAdapter;
import com.zalvalia.comp.BookDetailUtils;
import com.zalvalia.comp.CFun;
import com.zalvalia.comp.Common;
import com.zalvalia.comp.UserUtils;
import com.zalvalia.entities.AppComment;
import com.zalvalia.entities.ZheStatus;
import com.zalvalia.local.UserLocal;
import com.zalvalia.widget.DefaultLoadDialog;
import com.zalvalia.widget.LoadDialog;

public class BookCommentListActivity extends StatefulActivity implements View.OnClickListener {
	private static final int HANDLER_INIT_LIST = 1;
	private static final int HANDLER_LOAD_MORE = 2;
	private static final int HANDLER_PARSE_COMMEND = 3;
	private final int pageSize = 10;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Results that arrive while the screen is finishing are dropped and both dialogs
			// closed. loadDialog is still null if no commend was ever sent, hence the check.
			if (isFinishing()) {
				dialog.dismiss();
				if (loadDialog != null) {
					loadDialog.dismiss();
				}
				return;
			}
			switch (msg.what) {
			case HANDLER_INIT_LIST:
				parseData(msg.obj);
				break;
			case HANDLER_LOAD_MORE:
				parseMoreData(msg.obj);
				break;
			case HANDLER_PARSE_COMMEND:
				parseCommendData(msg.obj);
				break;
			default:
				break;
			}

		};
	};
	private PullToRefreshListView pullToRefreshListView;
	private Dialog dialog;
	private Dialog loadDialog;

	private BookCommentAdapter adapter;
	private View noDataView;
	private View errorView;
	private int bId;
	/**
	 * Adapter index of the comment whose commend request is in flight, or -1 when there is none.
	 * onClick uses it as the lock against overlapping requests.
	 */
	private int position = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_comment_list);

		Intent intent = getIntent();
		// Falls back to 0 without the "bid" extra. The same id is used for every comment fetch and
		// is passed to the write screen.
		bId = intent.getIntExtra("bid", 0);
		String bName = intent.getStringExtra("bname");

		TextView tTitle = (TextView) findViewById(R.id.tvTitle);
		tTitle.setText(String.format(getString(R.string.comment_title), bName));

		findViewById(R.id.btnLeft).setOnClickListener(this);
		findViewById(R.id.btnWriteComment).setOnClickListener(this);

		pullToRefreshListView = new PullToRefreshListView(this);
		// Paging happens only by scrolling to the bottom. A pull-down still reaches
		// onPullDownToRefresh, which reloads from page 1.
		pullToRefreshListView.setPullLoadEnabled(false);
		pullToRefreshListView.setScrollLoadEnabled(true);
		ListView listView = pullToRefreshListView.getRefreshableView();

		adapter = new BookCommentAdapter(this, this);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(BookCommentListActivity.this, BookCommentDetailActivity.class);
				intent.putExtra("data", adapter.getItem(position));
				startActivity(intent);
			}
		});

		noDataView = findViewById(R.id.no_data);
		noDataView.findViewById(R.id.ivHint).setVisibility(View.GONE);
		((TextView) noDataView.findViewById(R.id.tvHint)).setText(R.string.no_comment);

		errorView = findViewById(R.id.error);
		errorView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				errorView.setVisibility(View.GONE);
				dialog.show();
				loadComment(false);
			}
		});

		dialog = new DefaultLoadDialog(this, R.style.loading_dialog);

		FrameLayout container = (FrameLayout) findViewById(R.id.container);
		container.addView(pullToRefreshListView);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadComment(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadComment(true);
			}
		});

		// The list stays hidden until parseData decides whether the list, the empty view or the
		// error view is shown.
		pullToRefreshListView.setVisibility(View.GONE);
		dialog.show();
		loadComment(false);

	}

	/**
	 * isMore=false requests page 1 and replaces the list. isMore=true requests the page after
	 * those already loaded and appends it.
	 */
	private void loadComment(final boolean isMore) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				int page = 1;
				if (isMore) {
					// The next page is one past the page count Common.GetPageCount reports for the
					// rows already held. For example, if it reports 2 pages, page 3 is requested.
					page = Common.GetPageCount(adapter.getCount(), pageSize) + 1;
				}
				// Runs off the main thread. The raw result, which may be null, is passed to the
				// handler without inspection.
				Object object = BookDetailUtils.getComment(bId, page, pageSize);
				if (isMore) {
					handler.sendMessage(handler.obtainMessage(HANDLER_LOAD_MORE, object));
				} else {
					handler.sendMessage(handler.obtainMessage(HANDLER_INIT_LIST, object));
				}
			}
		}).start();
	}

	/**
	 * A null result or a null commentList means failure and shows the error view. An empty list
	 * shows the "no comment" view.
	 */
	private void parseData(Object obj) {
		if (obj == null) {
			noDataView.setVisibility(View.GONE);
			pullToRefreshListView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
		} else {
			if (obj instanceof AppComment) {
				AppComment comment = (AppComment) obj;
				if (comment.commentList == null) {
					noDataView.setVisibility(View.GONE);
					pullToRefreshListView.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
				} else if (comment.commentList.isEmpty()) {
					pullToRefreshListView.setVisibility(View.GONE);
					errorView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
				} else {
					errorView.setVisibility(View.GONE);
					noDataView.setVisibility(View.GONE);
					pullToRefreshListView.setVisibility(View.VISIBLE);
					adapter.setData(comment.commentList);
					// A full page means more may follow. For example, 10 rows enable scroll
					// loading, while 7 rows disable it.
					pullToRefreshListView.setHasMoreData(comment.commentList.size() == pageSize);
				}
			} else {
				// Any result that is not an AppComment is treated as a ZheStatus. Status 101 is
				// shown as the empty state, and any other status shows the error view plus its
				// message.
				ZheStatus zheStatus = (ZheStatus) obj;
				if (zheStatus.getErrStatus() == 101) {
					pullToRefreshListView.setVisibility(View.GONE);
					errorView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
				} else {
					noDataView.setVisibility(View.GONE);
					pullToRefreshListView.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
					showToast(zheStatus.getErrorMessage());
				}
			}
		}
		// Reached on every branch, so the loading dialog and the pull-down indicator are always
		// cleared.
		dialog.dismiss();
		pullToRefreshListView.onPullDownRefreshComplete();
		pullToRefreshListView.setLastUpdatedLabel(CFun.getCurrentDate());
	}

	/**
	 * Any null, empty or status result stops further scroll loading. Only a non-empty AppComment
	 * page is appended to the adapter.
	 */
	private void parseMoreData(Object obj) {
		if (obj == null) {
			pullToRefreshListView.setHasMoreData(false);
		} else {
			if (obj instanceof AppComment) {
				AppComment comment = (AppComment) obj;
				if (comment.commentList == null || comment.commentList.isEmpty()) {

					pullToRefreshListView.setHasMoreData(false);
				} else {
					pullToRefreshListView.setHasMoreData(comment.commentList.size() == pageSize);
					adapter.append(comment.commentList);
				}
			} else {
				pullToRefreshListView.setHasMoreData(false);
				ZheStatus zheStatus = (ZheStatus) obj;
				// Status 101 just ends paging. Other statuses also show their message.
				if (zheStatus.getErrStatus() != 101) {
					showToast(zheStatus.getErrorMessage());
				}
			}
		}
		pullToRefreshListView.onPullUpRefreshComplete();
	}

	@Override
	protected void onDestroy() {
		dialog.dismiss();
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
		// Discards results still queued for the handler so they are not applied after teardown.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnWriteComment:

			Intent intent = new Intent(BookCommentListActivity.this, WriteCommentActivity.class);
			intent.putExtra("bookId", bId);
			startActivity(intent);
			break;
		case R.id.tvCommends:
			// Taps are ignored while an earlier commend is pending. parseCommendData resets
			// position to -1.
			if (position > -1) {
				return;
			}
			// The tapped view's tag must be an Integer adapter index. A missing tag would fail on
			// unboxing.
			position = (Integer) v.getTag();
			int cId = adapter.getItem(position).id;
			commend(cId);

			break;
		case R.id.btnLeft:
			finish();
			break;
		}

	}

	private void commend(final int cId) {
		// Created on first use and reused for later commends.
		if (loadDialog == null) {
			loadDialog = new LoadDialog(this, R.style.dialog);
		}
		loadDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The id stays 0 when no user is stored locally.
				int uId = 0;
				if (UserLocal.getInstance().getUser() != null) {
					uId = UserLocal.getInstance().getUser().getId();
				}
				ZheStatus zheStatus = UserUtils.commend(uId, cId);

				handler.sendMessage(handler.obtainMessage(HANDLER_PARSE_COMMEND, zheStatus));
			}
		}).start();
	}

	/**
	 * Status 200 bumps the local like count of the comment at position, so the row updates without
	 * a reload. Any other status, or null, only shows a message.
	 */
	private void parseCommendData(Object object) {
		if (object == null) {
			showToast(R.string.error_network);
		} else {
			ZheStatus zheStatus = (ZheStatus) object;
			switch (zheStatus.getErrStatus()) {
			case 200:
				adapter.getItem(position).AgreeTotal++;
				adapter.notifyDataSetChanged();
				showToast("点赞成功");
				break;
			default:
				showToast(zheStatus.getErrorMessage());
				break;

			}
		}
		loadDialog.dismiss();
		// Releases the lock taken in onClick, on success and failure alike.
		position = -1;
	}
}
