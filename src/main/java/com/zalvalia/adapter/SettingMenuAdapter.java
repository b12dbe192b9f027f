/*
 * Builds each grid cell in code, with no layout file: a centred TextView with white text,
 * icons[position] as the drawable above it and titles[position] as its text.
 */
package com.zalvalia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 阅读菜单的格子：图标在上，文字在下。读的是传入的数组本身，改动后 notifyDataSetChanged 即可
 */
public class SettingMenuAdapter extends BaseAdapter {
	private Context context;
	private int[] icons;
	private String[] titles;

	public SettingMenuAdapter(Context context, int[] icons, String[] titles) {
		this.context = context;
		this.icons = icons;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		// The count follows titles, so icons needs at least as many entries or getView throws for
		// the extra positions.
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled TextView has every property set again, so nothing from its previous cell
		// carries over.
		TextView tv = convertView == null ? new TextView(context) : (TextView) convertView;
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.WHITE);
		tv.setText(titles[position]);
		tv.setCompoundDrawablesWithIntrinsicBounds(0, icons[position], 0, 0);
		return tv;
	}
}
