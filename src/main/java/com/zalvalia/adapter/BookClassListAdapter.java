package com.zalvalia.adapter;

import android.content.Context;
import android.view.View;

import com.zalvalia.entities.AppBookClass;

public class BookClassListAdapter extends CommonAdapter<AppBookClass> {
	public BookClassListAdapter(Context context) {
		super(context, 0);
	}

	@Override
	public void convert(ViewHolder holder, AppBookClass item, int position) {
	}
}
