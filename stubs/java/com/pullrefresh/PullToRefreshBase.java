package com.pullrefresh;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the pull-to-refresh library: holds the refreshable view and loads the next page when
 * scroll loading reaches the end; there is no pull gesture.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final TextView lastUpdatedLabel;
	private final T refreshableView;
	private OnRefreshListener<T> onRefreshListener;
	private boolean pullLoadEnabled;
	private boolean scrollLoadEnabled;
	private boolean hasMoreData = true;
	private boolean pullingUp;

	public PullToRefreshBase(Context context) {
		super(context);
		setOrientation(VERTICAL);
		lastUpdatedLabel = new TextView(context);
		lastUpdatedLabel.setVisibility(GONE);
		addView(lastUpdatedLabel);
		refreshableView = createRefreshableView(context);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public void setPullLoadEnabled(boolean enabled) {
		pullLoadEnabled = enabled;
	}

	public void setScrollLoadEnabled(boolean enabled) {
		scrollLoadEnabled = enabled;
	}

	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		lastUpdatedLabel.setText(label);
	}

	public void onPullDownRefreshComplete() {
	}

	public void onPullUpRefreshComplete() {
		pullingUp = false;
	}

	protected void onScrolledToEnd() {
		if (scrollLoadEnabled && hasMoreData && !pullingUp && onRefreshListener != null) {
			pullingUp = true;
			onRefreshListener.onPullUpToRefresh(this);
		}
	}
}
