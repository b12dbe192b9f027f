/*
 * Password-recovery screen that checks the phone, new password and a five-character code locally,
 * then calls UserUtils.GetPass on a worker thread. The ZheStatus result goes back to handler on
 * the main thread: what=1 carries the reset result and what=2 the code-request result. Both steps
 * use the same GetPass call, and a code request passes an empty password and code.
 * getCheckCodeStatus and secondStep are shared by the click path, handler and the countdown in
 * showWaiting, which reposts itself. Together they block another code request until the countdown
 * ends or the request fails.
 */
package com.zalvalia;

import android.app.Dialog;
import android.content.Intent;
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
 * 找回密码页面
 *
 */
public class UserGetPass extends StatefulActivity {
	EditText uPhone, uPass1, etCode;
	private TextView tvTitle;
	private TextView tvGetCheck;
	/**
	 * Gate for code requests: it is cleared when a request starts and set again only when the
	 * server reports failure or the countdown reaches zero.
	 */
	private boolean getCheckCodeStatus = true;
	/**
	 * Seconds left in the countdown; showWaiting lowers it by one each second and puts it back to
	 * 60 when done.
	 */
	private int secondStep = 60;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getpassword);
	}

	@Override
	protected void initActivityViews() {
		super.initActivityViews();
		Button btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UserGetPass.this.finish();
			}
		});

		Button btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setText("注册");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Registration replaces this screen instead of stacking on it, because finish()
				// follows startActivity.
				Intent intent = new Intent(UserGetPass.this, UserRegister.class);
				startActivity(intent);
				finish();
			}
		});

		uPhone = (EditText) findViewById(R.id.etPhone);
		uPass1 = (EditText) findViewById(R.id.etPass1);

		etCode = (EditText) findViewById(R.id.etCode);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("找回密码");
		tvGetCheck = (TextView) findViewById(R.id.tvGetChkCode);
		tvGetCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GetChkCode();
			}
		});
		dialog = new LoadDialog(this, R.style.dialog);
	}

	public void btnSubmit(View view) {
		final String phone = uPhone.getText().toString().trim();
		final String pass1 = uPass1.getText().toString().trim();
		final String chkCode = etCode.getText().toString().trim();
		// Checks run in order and stop at the first failure, so only one toast shows; a 10-digit
		// phone reports the phone error even if the code is also wrong.
		if (phone.length() != 11) {
			showToast(R.string.check_phone);
		} else if (pass1.length() < MyConstant.PASSWORD_MINIMUM) {
			showToast(R.string.check_password);
		} else if (chkCode.length() != 5) {
			showToast(R.string.check_captcha);
		} else {
			dialog.show();
			final String mCode = CFun.getUUID(this);
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The result is posted with what=1 instead of being used here, so all view
						// and toast work happens in handler on the main thread.
						ZheStatus obj = UserUtils.GetPass(phone, pass1, chkCode, mCode);
						handler.sendMessage(handler.obtainMessage(1, obj));
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			thread.start();

		}
	}

	private void GetChkCode() {
		if (getCheckCodeStatus) {
			final String phone = uPhone.getText().toString().trim();
			if (phone.length() != 11) {
				showToast(R.string.check_phone);
			} else {
				// The gate is closed before the request starts, so taps while the request is
				// running are ignored.
				getCheckCodeStatus = false;// 验证码倒计时设置为不可重复点击
				dialog.show();
				final String mCode = CFun.getUUID(this);
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Same call as the reset, but with an empty password and code; the
							// reply is routed as what=2.
							ZheStatus obj = UserUtils.GetPass(phone, "", "", mCode);
							handler.sendMessage(handler.obtainMessage(2, obj));
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
				thread.start();
			}
		}

	}

	private void showWaiting() {
		// Each tick posts one delayed runnable that reschedules itself. Starting at 60, the label
		// shows 60 down to 1 over sixty ticks, and the next tick restores the default label,
		// reopens the gate and resets the counter.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (secondStep <= 0) {
					getCheckCodeStatus = true;
					tvGetCheck.setText(getResources().getString(R.string.register_get_captcha));
					secondStep = 60;
				} else {
					tvGetCheck.setText(secondStep + "秒后获取");
					secondStep--;
					showWaiting();
				}
			}
		}, 1000);
	}

	/**
	 * Created on the main thread when the activity is built, so handleMessage runs there and may
	 * touch views; it dismisses the dialog for either reply.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			switch (msg.what) {
			case 1:
				ZheStatus obj = (ZheStatus) msg.obj;
				// 200 counts as success and closes the screen; any other status shows the server's
				// message and keeps the inputs.
				if (obj.getErrStatus() == 200) {
					UserGetPass.this.showToast(R.string.password_success);
					UserGetPass.this.finish();
				} else {
					UserGetPass.this.showToast(obj.getErrorMessage());
				}
				break;
			case 2:
				ZheStatus getres = (ZheStatus) msg.obj;
				if (getres.getErrStatus() == 200) {
					// The countdown starts only after the server accepts the request, so a failed
					// request never leaves the label counting.
					showWaiting();
				} else {
					// 获取失败时允许重新获取验证码
					getCheckCodeStatus = true;
					UserGetPass.this.showToast(getres.getErrorMessage());
				}
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking; each resume is paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
