/*
 * Shows the reader's current page and animates the turn to the next bitmap supplied through
 * setBitmaps. A turn starts from doTouchEvent or startAction and moves mOffset toward 0 to cancel
 * or toward mWidth to complete, either through a Scroller or at once in mode 1. computeScroll
 * feeds the scroller position back into mOffset, and endAction swaps the next bitmap in when the
 * full width is reached. mBack, set from the half of the screen that was touched, picks the
 * direction. setBitmaps, setChangePage, endAction and onDraw synchronize on the widget, so the
 * bitmap pair is not swapped during a draw.
 */
package com.zalvalia.readhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * Shows the current page and turns to the next bitmap: 1 at once, 2 sliding both pages, 3 the
 * turning page covering the other; 4 is auto-scroll, the next page above the line h and the
 * current one below it.
 */
public class PageWidget extends View {
	public interface CancelChangePage {
		void pageBackOriginal(boolean isUp);
	}

	/**
	 * volatile, so a value written on another thread is seen by the next onDraw in mode 4.
	 * setWidthAndHeight resets it to the bottom.
	 */
	public volatile int h;
	private int mWidth;
	private int mHeight;
	private int changePage;
	private Bitmap mBg;
	private Bitmap mCurPageBitmap;
	private Bitmap mNextPageBitmap;
	// 向前翻（从左边拖）
	private boolean mBack;
	private float mDownX;
	// 移动中的页已走过的距离 0..mWidth
	private float mOffset;
	private Scroller mScroller;
	private CancelChangePage cancelChangePage;

	public PageWidget(Context context, int changePage) {
		super(context);
		this.changePage = changePage;
		mScroller = new Scroller(context);
	}

	public void setCancelChangePage(CancelChangePage cancelChangePage) {
		this.cancelChangePage = cancelChangePage;
	}

	public void setWidthAndHeight(int width, int height) {
		mWidth = width;
		mHeight = height;
		h = height;
	}

	public void setBg(Bitmap bg) {
		mBg = bg;
	}

	public synchronized void setBitmaps(Bitmap cur, Bitmap next) {
		mCurPageBitmap = cur;
		mNextPageBitmap = next;
	}

	public void calcCornerXY(float x, float y) {
		// A touch in the left half turns backward; y is ignored. With a width of 1080, x=540 turns
		// back and x=541 turns forward.
		mBack = x <= mWidth / 2;
	}

	public boolean DragToRight() {
		return mBack;
	}

	public void abortAnimation() {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
			// Scroller.abortAnimation jumps to the final position, so the turn is completed or
			// cancelled at once instead of being left halfway.
			mOffset = mScroller.getCurrX();
			endAction();
		}
	}

	public boolean doTouchEvent(MotionEvent event) {
		// This is the distance dragged in the turning direction: leftward counts as positive for a
		// forward turn and rightward for a backward one. It is computed before the switch, so on
		// ACTION_DOWN it uses the previous mDownX and is not used.
		float moved = mBack ? event.getX() - mDownX : mDownX - event.getX();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getX();
				mOffset = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				if (changePage != 1) {
					// Clamped to 0..mWidth so the moving page never passes either edge. Mode 1
					// skips this because it draws no partial turn.
					mOffset = Math.max(0, Math.min(mWidth, moved));
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				// 往回拖过十分之一屏宽则不翻页
				if (moved < -mWidth / 10f) {
					moveTo(0);
					cancelChangePage.pageBackOriginal(mBack);
				} else {
					moveTo(mWidth);
				}
				break;
		}
		return true;
	}

	/**
	 * Turns a full page without a drag, in the direction given by the side that was tapped.
	 */
	public void startAction(float x, float y) {
		mBack = x <= mWidth / 2;
		mOffset = 0;
		moveTo(mWidth);
	}

	public synchronized void setChangePage(int changePage) {
		// 自动滚屏停止时 h 已回到底部，显示的是下一页
		if (this.changePage == 4 && changePage != 4) {
			mCurPageBitmap = mNextPageBitmap;
		}
		this.changePage = changePage;
	}

	private void moveTo(int target) {
		// Mode 1 has no animation: the offset jumps to the target and the turn finishes
		// immediately.
		if (changePage == 1) {
			mOffset = target;
			endAction();
		} else {
			// Scrolls over 400 ms from the current offset; dx is negative when moving back toward
			// 0 to cancel.
			mScroller.startScroll((int) mOffset, 0, target - (int) mOffset, 0, 400);
		}
		invalidate();
	}

	private synchronized void endAction() {
		// Only a completed turn swaps in the next bitmap; a cancelled one keeps the current page.
		// Both reset the offset.
		if (mOffset >= mWidth) {
			mCurPageBitmap = mNextPageBitmap;
		}
		mOffset = 0;
	}

	@Override
	public void computeScroll() {
		// Called while the view draws; each step redraws until the scroller finishes, and the
		// final step also runs endAction.
		if (mScroller.computeScrollOffset()) {
			mOffset = mScroller.getCurrX();
			if (mScroller.isFinished()) {
				endAction();
			}
			postInvalidate();
		}
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		if (mCurPageBitmap == null || mNextPageBitmap == null) {
			if (mBg != null) {
				canvas.drawBitmap(mBg, 0, 0, null);
			}
			return;
		}
		// The next page is drawn above h and the current page below it, each clipped to its own
		// band.
		if (changePage == 4) {
			canvas.save();
			canvas.clipRect(0, 0, mWidth, h);
			canvas.drawBitmap(mNextPageBitmap, 0, 0, null);
			canvas.restore();
			canvas.save();
			canvas.clipRect(0, h, mWidth, mHeight);
			canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
			canvas.restore();
			return;
		}
		// In mode 2 the other page slides along with the moving one; in modes 1 and 3 it stays at
		// 0 and is covered.
		float slide = changePage == 2 ? 1 : 0;
		// Backward: the next page enters from the left at mOffset-mWidth, for example x=-700 at
		// offset 300 with a width of 1000. Forward: the current page moves left by the offset over
		// the next page, which sits at 700 in mode 2 or at 0 otherwise.
		if (mBack) {
			canvas.drawBitmap(mCurPageBitmap, mOffset * slide, 0, null);
			canvas.drawBitmap(mNextPageBitmap, mOffset - mWidth, 0, null);
		} else {
			canvas.drawBitmap(mNextPageBitmap, (mWidth - mOffset) * slide, 0, null);
			canvas.drawBitmap(mCurPageBitmap, -mOffset, 0, null);
		}
	}
}
