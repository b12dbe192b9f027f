package com.zalvalia.adapter;

import android.content.Context;
import android.view.View;

import com.zalvalia.entities.AppFeedBackItem;

public class FeedBackAdapter extends CommonAdapter<AppFeedBackItem> {
	public FeedBackAdapter(Context context, View.OnClickListener listener) {
		super(context, 0);
	}

	@Override
	public void convert(ViewHolder holder, AppFeedBackItem item, int position) {
	}
}
