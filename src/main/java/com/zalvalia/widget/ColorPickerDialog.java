/*
 * A custom view that draws a horizontal strip of fixed color swatches and keeps one selected
 * color. onMeasure sizes the strip from the per-swatch cell, and onDraw fills each swatch and
 * rings in red the one equal to the current color. onTouchEvent maps a lifted finger's x position
 * to a swatch, stores it, notifies the listener and redraws.
 */
package com.zalvalia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字体颜色选择：一排色块，点中的一块即为当前颜色
 */
public class ColorPickerDialog extends View {
	private static final int[] COLORS = { Color.rgb(58, 53, 41), Color.BLACK, Color.DKGRAY, Color.rgb(40, 62, 42),
			Color.rgb(30, 50, 90), Color.rgb(110, 30, 30), Color.rgb(90, 60, 20), Color.LTGRAY };
	private OnColorChangedListener listener;
	private int color;
	private int cell;
	private Paint paint = new Paint();

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int color) {
		super(context);
		this.listener = listener;
		this.color = color;
		// Each swatch is a square of 32 density-independent pixels, for example 64 px at density
		// 2.0.
		cell = (int) (32 * context.getResources().getDisplayMetrics().density);
	}

	public int getColor() {
		return color;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's specs are ignored, so the view is always one row of 8 cells; at density 2.0
		// that is 512 by 64 px.
		setMeasuredDimension(cell * COLORS.length, cell);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < COLORS.length; i++) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(COLORS[i]);
			canvas.drawRect(cell * i + 4, 4, cell * (i + 1) - 4, cell - 4, paint);
			// This is an exact int match, so an initial color that is not in COLORS gets no ring.
			if (COLORS[i] == color) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(3);
				paint.setColor(Color.RED);
				canvas.drawRect(cell * i + 1, 1, cell * (i + 1) - 1, cell - 1, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Integer division picks the cell: x = 130 with a 64 px cell gives index 2. Only an
		// ACTION_UP with an index inside the array changes the color.
		int i = (int) (event.getX() / cell);
		if (event.getAction() == MotionEvent.ACTION_UP && i >= 0 && i < COLORS.length) {
			color = COLORS[i];
			if (listener != null) {
				listener.colorChanged(color);
			}
			invalidate();
		}
		// Returning true for every event, DOWN included, keeps the view receiving the rest of the
		// gesture, so the UP reaches this method.
		return true;
	}
}
