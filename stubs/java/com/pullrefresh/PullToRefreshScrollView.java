package com.pullrefresh;

import android.content.Context;
import android.widget.ScrollView;

/**
 * Stand-in for the pull-to-refresh library's scroll view.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	@Override
	protected ScrollView createRefreshableView(Context context) {
		return new ScrollView(context);
	}
}
