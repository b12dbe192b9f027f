package com.zalvalia.widget;

import android.content.Context;
import android.view.View;

public class ColorPickerDialog extends View {
	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int color) {
		super(context);
	}

	public int getColor() {
		return 0;
	}
}
