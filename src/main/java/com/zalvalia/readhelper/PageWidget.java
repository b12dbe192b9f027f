package com.zalvalia.readhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

public class PageWidget extends View {
	public interface CancelChangePage {
		void pageBackOriginal(boolean isUp);
	}

	public int h;

	public PageWidget(Context context, int changePage) {
		super(context);
	}

	public void setCancelChangePage(CancelChangePage cancelChangePage) {
	}

	public void setWidthAndHeight(int width, int height) {
	}

	public void setBg(Bitmap bg) {
	}

	public void setBitmaps(Bitmap cur, Bitmap next) {
	}

	public void calcCornerXY(float x, float y) {
	}

	public boolean DragToRight() {
		return false;
	}

	public void abortAnimation() {
	}

	public boolean doTouchEvent(MotionEvent event) {
		return true;
	}

	public void startAction(float x, float y) {
	}

	public void setChangePage(int changePage) {
	}
}
