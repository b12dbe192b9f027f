package com.zalvalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalvalia.R;

/**
 * A question with an OK and a cancel button; both clicks go to the listener, which tells them
 * apart by R.id.btn_ok.
 */
public class CommonDialog extends Dialog {
	private TextView tvTitle, tvMessage;

	public CommonDialog(Context context, View.OnClickListener listener) {
		super(context, R.style.dialog);
		setContentView(R.layout.dialog_common);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvMessage = (TextView) findViewById(R.id.tvMessage);
		// One listener serves both buttons and must tell them apart by view id. Nothing shown here
		// dismisses the dialog, so the listener has to.
		findViewById(R.id.btn_ok).setOnClickListener(listener);
		findViewById(R.id.btn_cancel).setOnClickListener(listener);
	}

	/**
	 * Takes a string resource id, not text.
	 */
	public void setMsgTitle(int resId) {
		tvTitle.setText(resId);
	}

	public void setMessages(int resId) {
		tvMessage.setText(resId);
	}
}
