package com.zalvalia.widget;

import android.content.Context;

/**
 * The loading dialog of the book screens.
 */
public class DefaultLoadDialog extends LoadDialog {

	/**
	 * The layout and the non-cancelable behaviour come from LoadDialog; the theme is passed
	 * through.
	 */
	public DefaultLoadDialog(Context context, int theme) {
		super(context, theme);
	}
}
