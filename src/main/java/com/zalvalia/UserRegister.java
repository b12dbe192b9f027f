/*
 * Registration screen that validates the phone, the password length and that both password fields
 * match. It then calls UserUtils.registerUser on a worker thread and posts the ZheStatus to
 * handler with what=1 for the main thread to handle. The loading dialog is shown before the thread
 * starts and dismissed in handleMessage. A status of 200 closes the screen, and anything else
 * shows the returned message.
 */
package com.zalvalia;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvalia.comp.CFun;
import com.zalvalia.comp.UserUtils;
import com.zalvalia.entities.ZheStatus;
import com.zalvalia.entities.constant.MyConstant;
import com.zalvalia.widget.LoadDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 注册页面
 * 
 */
public class UserRegister extends StatefulActivity {
	EditText uPhone, uPass1, uPass2;
	private TextView tvTitle;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
	}

	@Override
	protected void initActivityViews() {
		super.initActivityViews();
		Button btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UserRegister.this.finish();
			}
		});

		Button btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setText("登录");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Finishing returns to whichever screen started this one, with no new screen
				// launched.
				finish();
			}
		});
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("注册");

		uPhone = (EditText) findViewById(R.id.etPhone);
		uPass1 = (EditText) findViewById(R.id.etPass1);
		uPass2 = (EditText) findViewById(R.id.etPass2);

		dialog = new LoadDialog(this, R.style.dialog);
	}

	public void btnSubmit(View view) {
		final String phone = uPhone.getText().toString().trim();
		final String pass1 = uPass1.getText().toString().trim();
		final String pass2 = uPass2.getText().toString().trim();
		// Checks stop at the first failure; pass1 is compared with pass2 only after it meets
		// MyConstant.PASSWORD_MINIMUM, and both are trimmed first, so extra outer spaces do not
		// cause a mismatch.
		if (phone.length() != 11) {
			showToast(R.string.check_phone);
		} else if (pass1.length() < MyConstant.PASSWORD_MINIMUM) {
			showToast(R.string.check_password);
		} else if (!pass1.equals(pass2)) {
			showToast(R.string.check_affirm_password);
		} else {
			dialog.show();
			// Taken before the thread starts and captured as a final local along with the trimmed
			// inputs.
			final String mCode = CFun.getUUID(this);
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						ZheStatus obj = UserUtils.registerUser(phone,
								pass1, mCode);
						handler.sendMessage(handler.obtainMessage(1, obj));
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			thread.start();

		}

	}

	/**
	 * Bound to the main thread, so the toast and finish run there; only what=1 is acted on, but
	 * any message still dismisses the dialog first.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			switch (msg.what) {
			case 1:
				ZheStatus obj = (ZheStatus) msg.obj;
				if (obj.getErrStatus() == 200) {
					UserRegister.this.showToast(R.string.register_success);
					UserRegister.this.finish();
				} else {
					UserRegister.this.showToast(obj.getErrorMessage());
				}
				break;
			}
		};
	};

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
