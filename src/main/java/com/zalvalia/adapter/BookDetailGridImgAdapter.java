package com.zalvalia.adapter;

import android.content.Context;
import android.view.View;

import com.zalvalia.entities.AppBookDetail;

public class BookDetailGridImgAdapter extends CommonAdapter<AppBookDetail> {
	public BookDetailGridImgAdapter(Context context) {
		super(context, 0);
	}

	@Override
	public void convert(ViewHolder holder, AppBookDetail item, int position) {
	}
}
