/*
 * A BaseAdapter that keeps its own item list and hands row binding to subclasses. getView gets a
 * recycled or newly inflated row of the single layoutId through ViewHolder, then passes holder,
 * item and position to convert. setData replaces the list and append extends it; both refresh the
 * attached list view.
 */
package com.zalvalia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over items of one type; subclasses fill each row of layoutId in convert.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Context context;
	private int layoutId;
	/**
	 * Starts empty, so getCount is 0 until data arrives.
	 */
	private List<T> data = new ArrayList<T>();

	public CommonAdapter(Context context, int layoutId) {
		this.context = context;
		this.layoutId = layoutId;
	}

	public void setData(List<T> list) {
		// A copy, so later changes to the caller's list don't reach the rows without a notify; a
		// null list throws here.
		data = new ArrayList<T>(list);
		notifyDataSetChanged();
	}

	/**
	 * Adds to the adapter's own copy, for example the next page of results.
	 */
	public void append(List<T> list) {
		data.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not stay with an item across setData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId);
		convert(holder, getItem(position), position);
		return holder.getConvertView();
	}

	public abstract void convert(ViewHolder holder, T item, int position);
}
