/*
 * Lets the signed-in user type and send a feedback message. The message is posted on a background
 * thread, and the result comes back through a Handler that shows a toast for each status code.
 * Views are wired in the initActivityViews hook, which also fetches the mCode value sent with each
 * message.
 */
package com.zalvalia;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvalia.comp.CFun;
import com.zalvalia.comp.UserUtils;
import com.zalvalia.entities.ZheStatus;
import com.zalvalia.local.UserLocal;

import org.jsoup.helper.StringUtil;

public class FeedBackWriteActivity extends StatefulActivity {

	private TextView tvTitle;
	private Button btnLeft;
	private EditText etContent;
	
	/**
	 * Obtained once from CFun.getUUID when views are set up, and sent with every submission from
	 * this screen.
	 */
	private String mCode;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Results that arrive while the activity is finishing are ignored.
			if (!isFinishing()) {
				if (msg.what == 1) {
					ZheStatus status = (ZheStatus)msg.obj;
					if (status != null){
						switch (status.getErrStatus()) {
						// 200 is the only status that closes the screen. Codes 1, 8 and 33 get
						// their own messages, any other code gets the unknown-error text, and a
						// null status gets the no-network text.
						case 200:
							Toast.makeText(FeedBackWriteActivity.this,
									getString(R.string.sendSuccess),
									Toast.LENGTH_LONG).show();
							finish();
							break;
						
						case 1:
							Toast.makeText(FeedBackWriteActivity.this,
									getString(R.string.error_sources),
									Toast.LENGTH_LONG).show();
							break;
						case 8:
							Toast.makeText(FeedBackWriteActivity.this,
									getString(R.string.username_not_existing),
									Toast.LENGTH_LONG).show();
							break;
						case 33:
							Toast.makeText(FeedBackWriteActivity.this,
									getString(R.string.error_code_33),
									Toast.LENGTH_LONG).show();
							break;
							
						default:
							Toast.makeText(FeedBackWriteActivity.this,
									getString(R.string.error_unknown),
									Toast.LENGTH_LONG).show();
							break;
						}
					} else {
						Toast.makeText(FeedBackWriteActivity.this,
								getString(R.string.error_not_network),
								Toast.LENGTH_LONG).show();
					}
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back_write);
	}

	@Override
	protected void initActivityViews() {
		super.initActivityViews();
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.advice));
		
		// 找到成员变量控件
		etContent = (EditText) findViewById(R.id.etContent);
		
		mCode = CFun.getUUID(this);
	}

	/**
	 * Its public View-parameter signature is the form a layout's android:onClick attribute calls.
	 * Text that is empty after trimming only shows the hint toast and sends nothing.
	 */
	public void btnSubmit(View view) {
		String content = etContent.getText().toString().trim();
		if (StringUtil.isBlank(content)) {
			Toast.makeText(FeedBackWriteActivity.this,
					getString(R.string.feedback_hint), Toast.LENGTH_LONG)
					.show();
		} else {
			uploadData(content);
		}
	}

	private void uploadData(final String content) {

		// The request runs off the main thread, and its ZheStatus, null included, goes to the
		// handler as message 1.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ZheStatus status=UserUtils.replyMessage(content, UserLocal.getInstance().getUser().getId(),mCode);
				handler.sendMessage(handler.obtainMessage(1, status));
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes queued results so none is handled after destroy.
		handler.removeCallbacksAndMessages(null);
	}

}
