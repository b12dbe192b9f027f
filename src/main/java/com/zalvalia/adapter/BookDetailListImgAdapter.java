package com.zalvalia.adapter;

import android.content.Context;
import android.view.View;

import com.zalvalia.entities.AppBookDetail;

public class BookDetailListImgAdapter extends CommonAdapter<AppBookDetail> {
	public BookDetailListImgAdapter(Context context) {
		super(context, 0);
	}

	public void showRank() {
	}

	@Override
	public void convert(ViewHolder holder, AppBookDetail item, int position) {
	}
}
