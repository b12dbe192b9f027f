package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SlidingMenu library: wraps the activity's content and shows the menu on the right
 * over it, without drag gestures.
 */
public class SlidingMenu extends FrameLayout {
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_CONTENT = 1;

	public interface OnOpenedListener {
		void onOpened();
	}

	private View menu;
	private OnOpenedListener onOpenedListener;
	private int mode;
	private int touchModeAbove;
	private int touchModeBehind;
	private float fadeDegree;
	private final List<View> ignoredViews = new ArrayList<View>();

	public SlidingMenu(Context context) {
		super(context);
	}

	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = contentParent.getChildAt(0);
		contentParent.removeView(content);
		addView(content);
		contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutRes) {
		menu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
		((LayoutParams) menu.getLayoutParams()).gravity = Gravity.RIGHT;
		menu.setClickable(true);
		menu.setVisibility(GONE);
		addView(menu);
	}

	public void showMenu() {
		menu.setVisibility(VISIBLE);
		if (onOpenedListener != null)
			onOpenedListener.onOpened();
	}

	public void showContent() {
		menu.setVisibility(GONE);
	}

	public void showContent(boolean animate) {
		showContent();
	}

	public boolean isMenuShowing() {
		return menu != null && menu.getVisibility() == VISIBLE;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		onOpenedListener = listener;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void setTouchModeBehind(int mode) {
		touchModeBehind = mode;
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void addIgnoredView(View v) {
		ignoredViews.add(v);
	}

	public void clearIgnoredViews() {
		ignoredViews.clear();
	}
}
