package com.zalvalia.adapter;

import android.content.Context;
import android.view.View;

import com.zalvalia.entities.AppCommentDetail;

public class BookCommentAdapter extends CommonAdapter<AppCommentDetail> {
	public BookCommentAdapter(Context context, View.OnClickListener listener) {
		super(context, 0);
	}

	@Override
	public void convert(ViewHolder holder, AppCommentDetail item, int position) {
	}
}
