package com.zalvalia.widget;

import android.app.Dialog;
import android.content.Context;

import com.zalvalia.R;

/**
 * A small loading dialog that the user cannot cancel.
 */
public class LoadDialog extends Dialog {

	public LoadDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_loading);
		// Neither the back key nor an outside tap closes it. Whoever shows it must dismiss it.
		setCancelable(false);
	}
}
