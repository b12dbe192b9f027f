/*
 * Shows the signed-in user's feedback replies in a pull-to-refresh list, loaded page by page on
 * background threads whose results come back through a Handler. A first page comes from onCreate,
 * onResume, pull-down or a tap on the error view, and goes through parseData, which picks which of
 * the list, empty view and error view is visible. A next page goes through parseMoreData, which
 * appends rows. Each response also refreshes canFeedBack, which gates the write-feedback button.
 */
package com.zalvalia;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pullrefresh.PullToRefreshBase;
import com.pullrefresh.PullToRefreshListView;
import com.zalvalia.adapter.FeedBackAdapter;
import com.zalvalia.comp.CFun;
import com.zalvalia.comp.Common;
import com.zalvalia.comp.UserUtils;
import com.zalvalia.entities.AppFeedBack;
import com.zalvalia.entities.ZheStatus;
import com.zalvalia.local.UserLocal;
import com.zalvalia.widget.UserLoadDialog;

public class FeedBackActivity extends StatefulActivity implements
		View.OnClickListener {
	private PullToRefreshListView pullToRefreshListView;
	private FeedBackAdapter adapter;

	private View noDataView;
	private View errorView;

	private Dialog dialog;
	@SuppressLint("HandlerLeak")
	private Handler handler;
	private static final int HANDLER_INIT_LIST = 1;
	private static final int HANDLER_LOAD_MORE = 2;
	private static final int HANDLER_PARSE_COMMEND = 3;
	private static final int HANDLER_CLEARNOTE = 4;

	/**
	 * Starts true, so writing is allowed until a response says otherwise.
	 */
	private boolean canFeedBack = true;  //当前用户能否反馈
	
	/**
	 * A page shorter than this marks the end of the list. For example, 7 rows turn off further
	 * loading, while exactly 10 keep it on until an empty page arrives.
	 */
	private final int pageSize = 10;

	private int position = -1;

	/**
	 * The handler binds to the looper of the thread that constructs the activity. If a result
	 * arrives while the activity is finishing, only the loading dialog is dismissed.
	 */
	public FeedBackActivity() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (isFinishing()) {
					dialog.dismiss();
				} else {
					switch (msg.what) {
					case HANDLER_INIT_LIST:
						parseData(msg.obj);
						break;
					case HANDLER_LOAD_MORE:
						parseMoreData(msg.obj);
						break;
					default:
						break;
					}
				}
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		TextView tTitle=(TextView)findViewById(R.id.tvTitle);
		tTitle.setText("问题反馈");
		findViewById(R.id.btnLeft).setOnClickListener(this);
		findViewById(R.id.btnWriteFeedBack).setOnClickListener(this);
		pullToRefreshListView = new PullToRefreshListView(this);
		pullToRefreshListView.setPullLoadEnabled(false);
		pullToRefreshListView.setScrollLoadEnabled(true);
		ListView listView = pullToRefreshListView.getRefreshableView();

		adapter = new FeedBackAdapter(this,this);
		listView.setAdapter(adapter);

		noDataView = findViewById(R.id.no_data);
		noDataView.findViewById(R.id.ivHint).setVisibility(View.GONE);
		((TextView) noDataView.findViewById(R.id.tvHint)).setText(R.string.no_FeedBack);
		errorView = findViewById(R.id.error);
		// Tapping the error view retries the first page behind the loading dialog.
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorView.setVisibility(View.GONE);
				dialog.show();
				loadFeedBack(false);
			}
		});

		dialog = new UserLoadDialog(this, R.style.loading_dialog);
		FrameLayout container = (FrameLayout) findViewById(R.id.container);
		container.addView(pullToRefreshListView);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadFeedBack(false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadFeedBack(true);
					}
				});
		// The list stays hidden until parseData decides which view to show.
		pullToRefreshListView.setVisibility(View.GONE);
		dialog.show();
		loadFeedBack(false);
	}

	/**
	 * A null result, or one whose FeedBackList is null, shows the error view, and an empty list
	 * shows the no-data view. Any other non-AppFeedBack object is cast to ZheStatus: status 101
	 * shows the no-data view, and other codes show the error view with a toast.
	 */
	private void parseData(Object object) {
		if (object == null) {
			noDataView.setVisibility(View.GONE);
			pullToRefreshListView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
		} else {
			if(object instanceof AppFeedBack){
				AppFeedBack comment=(AppFeedBack)object;
				canFeedBack=comment.canFeedBack==1;
				if (comment.FeedBackList== null){
					noDataView.setVisibility(View.GONE);
					pullToRefreshListView.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
				} else if (comment.FeedBackList.isEmpty()) {
					pullToRefreshListView.setVisibility(View.GONE);
					errorView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
				} else {
					errorView.setVisibility(View.GONE);
					noDataView.setVisibility(View.GONE);
					pullToRefreshListView.setVisibility(View.VISIBLE);
					adapter.setData(comment.FeedBackList);
					pullToRefreshListView
							.setHasMoreData(comment.FeedBackList.size() != pageSize ? false
									: true);
					// Runs only after a non-empty first page has been shown.
					ClearNoteInfo();
				}
			}else{
					ZheStatus status=(ZheStatus)object;
					if(status.getErrStatus()==101){
						pullToRefreshListView.setVisibility(View.GONE);
						errorView.setVisibility(View.GONE);
						noDataView.setVisibility(View.VISIBLE);
					}else{
						noDataView.setVisibility(View.GONE);
						pullToRefreshListView.setVisibility(View.GONE);
						errorView.setVisibility(View.VISIBLE);
						showToast(status.getErrorMessage());
					}
			} 			
		}
		// Whichever branch was taken, the dialog and the pull-down indicator are stopped here.
		dialog.dismiss();
		pullToRefreshListView.onPullDownRefreshComplete();
		pullToRefreshListView.setLastUpdatedLabel(CFun.getCurrentDate());
	}

	private void loadFeedBack(final boolean isMore) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The first page is 1. A next page is one past what Common.GetPageCount reports
				// for the rows already in the adapter at pageSize per page.
				int page=1;
				if(isMore){
					int curCount=adapter.getCount();
					page=Common.GetPageCount(curCount, pageSize)+1;
				}
				// The result is passed on unchanged; the parse methods handle null, AppFeedBack,
				// and anything else as a ZheStatus.
				Object object=UserUtils.getReplyMessage(UserLocal.getInstance().getUser().getId(), page, pageSize);
				if(isMore)
					handler.sendMessage(handler.obtainMessage(HANDLER_LOAD_MORE,
							object));
				else
				    handler.sendMessage(handler.obtainMessage(HANDLER_INIT_LIST,
							object));
			}
		}).start();
	}
	
	/**
	 * On a next page, null, a null or empty list, or a ZheStatus stops further loading. Only a
	 * status other than 101 shows a toast, and rows are appended only from a non-empty
	 * AppFeedBack.
	 */
	private void parseMoreData(Object object){
		if (object == null) {
			pullToRefreshListView.setHasMoreData(false);
		} else {
			if(object instanceof AppFeedBack){
				AppFeedBack comment=(AppFeedBack)object;
				canFeedBack=comment.canFeedBack==1;
				if (comment .FeedBackList== null || comment.FeedBackList.isEmpty()) {
					pullToRefreshListView.setHasMoreData(false);
				} else {
					pullToRefreshListView.setHasMoreData(comment.FeedBackList.size() != pageSize ? false
							: true);
					adapter.append(comment.FeedBackList);
				}
			}else{
				pullToRefreshListView.setHasMoreData(false);
				ZheStatus status=(ZheStatus)object;
				if(status.getErrStatus()!=101){
					showToast(status.getErrorMessage());
				}		
			}	
		}
		pullToRefreshListView.onPullUpRefreshComplete();
	}

	@Override
	protected void onDestroy() {
		dialog.dismiss();
		// Drops queued result messages so none is handled after destroy.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnWriteFeedBack:
			if(canFeedBack){
			    Intent intent = new Intent(this, FeedBackWriteActivity.class);
			    startActivity(intent);
			}else{
				Toast.makeText(this, getString(R.string.feedbackDeny),
						Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.btnLeft:
			finish();
			break;
		}
	}
	@Override
	protected void onResume() {
		// Reloads the first page each time the activity returns to the foreground, for example
		// after writing feedback. On first start this adds to the load begun in onCreate.
		loadFeedBack(false);
		super.onResume();
	}

	private void ClearNoteInfo() {
		new Thread(new Runnable() {
					@Override
					public void run() {
						// Skipped for a user id of zero or less; the network call runs off the
						// main thread.
						int uId = UserLocal.getInstance().getUser().getId();
						if (uId > 0) {
							UserUtils.ClearNoteInfo(uId, 1);
								handler.sendMessage(handler
										.obtainMessage(HANDLER_CLEARNOTE));
						}
					}
				}).start();
	}

}
