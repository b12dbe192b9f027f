/*
 * A popup bar at the top of the screen that shows the given book name at full width over a
 * translucent dark background.
 */
package com.zalvalia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvalia.R;

/**
 * 小说名称
 */
public class SettingMenuTop extends PopupWindow {

	@SuppressLint("InflateParams") 
	public SettingMenuTop(Context context, String bookName) {
		super(context);

		 LayoutInflater inflater = (LayoutInflater) context
				 .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 View contentView = inflater.inflate(
		 R.layout.booksetting_readsettingmenutop, null);

		TextView textView = (TextView) contentView
				.findViewById(R.id.booksetting_top_text);
		textView.setText(bookName);

		setContentView(contentView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.popupWindowPane_top);
		// An alpha byte of 0xde makes the black background about 87 percent opaque, the same value
		// the other reading popups use.
		setBackgroundDrawable(new ColorDrawable(0xde000000));

	}
}
