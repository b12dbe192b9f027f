package com.zalvalia.widget;

import android.app.Dialog;
import android.content.Context;

public class HintDialog extends Dialog {
	public HintDialog(Context context, boolean isBookshelf) {
		super(context);
	}
}
