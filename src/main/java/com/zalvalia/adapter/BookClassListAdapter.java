/*
 * Adapter for category list rows; each row shows only the category's name.
 */
package com.zalvalia.adapter;

import android.content.Context;

import com.zalvalia.R;
import com.zalvalia.entities.AppBookClass;

/**
 * Category rows by name.
 */
public class BookClassListAdapter extends CommonAdapter<AppBookClass> {
	public BookClassListAdapter(Context context) {
		super(context, R.layout.book_class_list_item);
	}

	@Override
	public void convert(ViewHolder holder, AppBookClass item, int position) {
		holder.setText(R.id.className, item.getName());
	}
}
