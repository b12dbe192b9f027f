package com.pullrefresh;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Stand-in for the pull-to-refresh library's list: scroll loading starts when the last row shows.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView listView = new ListView(context);
		listView.setOnScrollListener(this);
		return listView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount > 0 && view.getLastVisiblePosition() == totalItemCount - 1)
			onScrolledToEnd();
	}
}
