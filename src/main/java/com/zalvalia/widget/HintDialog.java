/*
 * Shows a full-screen dialog with one centered white reminder text on translucent black, and the
 * dialog dismisses itself when tapped anywhere.
 */
package com.zalvalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.zalvalia.R;

/**
 * 首次阅读的操作提示，点击任意处关闭
 */
public class HintDialog extends Dialog {

	public HintDialog(Context context, boolean isBookshelf) {
		super(context, R.style.dialog);
		TextView tv = new TextView(context);
		tv.setText(R.string.reminder);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(18);
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundColor(0xaa000000);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(tv);
		// This is set after setContentView so the window fills the screen instead of wrapping the
		// text.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
}
