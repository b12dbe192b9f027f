package com.zalvalia.widget;

import android.content.Context;

/**
 * The loading dialog of the account and comment screens.
 */
public class UserLoadDialog extends LoadDialog {

	/**
	 * The layout and the non-cancelable behaviour come from LoadDialog; the theme is passed
	 * through.
	 */
	public UserLoadDialog(Context context, int theme) {
		super(context, theme);
	}
}
