/*
 * Comment-writing screen for one book. The book id comes from the launching intent, and non-blank
 * text is sent through UserUtils.saveComment on a worker thread. The ZheStatus comes back to
 * handler on the main thread, which maps known status codes to fixed messages; status 2 also opens
 * LoginActivityOther. onDestroy clears pending messages so a late reply is not handled after the
 * screen is destroyed.
 */
package com.zalvalia;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvalia.comp.UserUtils;
import com.zalvalia.entities.ZheStatus;
import com.zalvalia.local.UserLocal;
import com.zalvalia.widget.UserLoadDialog;

import org.jsoup.helper.StringUtil;

/**
 * 写评论
 *
 */
public class WriteCommentActivity extends StatefulActivity {
	private EditText etContent;
	private int bookId;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_comment);
	}

	@Override
	protected void initActivityViews() {
		super.initActivityViews();
		// Defaults to 0 when the intent has no bookId extra, and that 0 is sent as is.
		bookId = this.getIntent().getIntExtra("bookId", 0);
		dialog = new UserLoadDialog(this, R.style.loading_dialog);
		Button btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.write_comment));
		etContent = (EditText) findViewById(R.id.etContent);
	}

	public void btnSubmit(View view) {
		String content = etContent.getText().toString().trim();
		// Trimming plus isBlank means input of only spaces shows the hint toast and nothing is
		// sent.
		if (StringUtil.isBlank(content)) {
			showToast(R.string.write_comment_hint);
		} else {
			uploadData(content);
		}
	}

	private void uploadData(final String content) {
		dialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// uId stays 0 when no user is stored locally; the request is still sent and the
				// returned status decides the outcome.
				int uId = 0;
				if (null != UserLocal.getInstance().getUser()) {
					uId = UserLocal.getInstance().getUser().getId();
				}
				ZheStatus zheStatus = UserUtils.saveComment(content, uId, bookId);
				handler.sendMessage(handler.obtainMessage(1, zheStatus));
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed before the isFinishing check, so it closes even when the
			// screen is going away.
			if (null != dialog) {
				dialog.dismiss();
			}
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 1:
				ZheStatus zheStatus = (ZheStatus) msg.obj;
				if (null != zheStatus) {
					// 200 closes the screen; 8, 19 and 1 show fixed strings; 2 keeps this screen
					// open and starts LoginActivityOther; other codes show the server's message.
					switch (zheStatus.getErrStatus()) {
					case 200:
						showToast(R.string.commendSuccess);
						finish();
						break;
					case 8:
						showToast(R.string.username_not_existing);
						break;
					case 19:
						showToast(R.string.error_code_19);
						break;
					case 2:
						showToast("登录后即可评论");
						startActivity(new Intent(context, LoginActivityOther.class));
						break;
					case 1:
						showToast(R.string.error_sources);
						break;
					default:
						showToast(zheStatus.getErrorMessage());
						break;
					}
				} else {
					// A null status gets a generic toast; case 1 then falls into default, which
					// only breaks.
					showToast(R.string.error_unknown);
				}
			default:
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A null token removes every pending callback and message on this handler.
		handler.removeCallbacksAndMessages(null);
	}
}
