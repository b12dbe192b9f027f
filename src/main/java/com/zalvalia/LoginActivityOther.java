/*
 * Logs in with a phone number and password. login checks both inputs, then calls
 * UserUtils.loginPassword with the device code on a background thread. The handler saves an
 * AppUserInfo through LoginActivity.saveUser and finishes with LOGIN_RESULT_CODE, or shows a
 * ZheStatus message, or shows a generic error for anything else. One click listener routes back,
 * register, password recovery, the switch to captcha login and the login button.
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

import com.zalvalia.comp.CFun;
import com.zalvalia.comp.UserUtils;
import com.zalvalia.entities.AppUserInfo;
import com.zalvalia.entities.ZheStatus;
import com.zalvalia.entities.constant.MyConstant;
import com.zalvalia.entities.constant.StatusCodeConstant;
import com.zalvalia.widget.LoadDialog;

/**
 * 手机号密码登录
 */
public class LoginActivityOther extends StatefulActivity implements View.OnClickListener {
	private EditText etUser, etPassWord;
	private Dialog dialog;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			// The type of the result decides the outcome. A null fails both instanceof checks and
			// falls through to the unknown error.
			if (msg.obj instanceof AppUserInfo) {
				LoginActivity.saveUser((AppUserInfo) msg.obj);
				// The opening screen receives this result code only when the login succeeded.
				setResult(StatusCodeConstant.LOGIN_RESULT_CODE);
				finish();
			} else if (msg.obj instanceof ZheStatus) {
				showToast(((ZheStatus) msg.obj).getErrorMessage());
			} else {
				showToast(R.string.error_unknown);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_other);
	}

	@Override
	protected void initActivityViews() {
		super.initActivityViews();
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.login);
		Button btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setText(R.string.register);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(this);
		findViewById(R.id.btnLeft).setOnClickListener(this);
		findViewById(R.id.btnLogin).setOnClickListener(this);
		findViewById(R.id.getPass).setOnClickListener(this);
		findViewById(R.id.tvLogin).setOnClickListener(this);
		etUser = (EditText) findViewById(R.id.etUser);
		etPassWord = (EditText) findViewById(R.id.etPassWord);
		dialog = new LoadDialog(this, R.style.dialog);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnRight:
			startActivity(new Intent(this, UserRegister.class));
			break;
		case R.id.getPass:
			startActivity(new Intent(this, UserGetPass.class));
			break;
		case R.id.tvLogin:
			// 验证码登录的结果直接返回给打开本页的页面
			Intent intent = new Intent(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(intent);
			// Finishing right away means this screen is not left under the captcha login.
			finish();
			break;
		case R.id.btnLogin:
			login();
			break;
		}
	}

	private void login() {
		final String phone = etUser.getText().toString().trim();
		final String password = etPassWord.getText().toString().trim();
		// The trimmed phone must be exactly 11 characters; no other format check is made here, so
		// a 10-digit entry is refused.
		if (phone.length() != 11) {
			showToast(R.string.check_phone);
		} else if (password.length() < MyConstant.PASSWORD_MINIMUM) {
			showToast(R.string.check_password);
		} else {
			dialog.show();
			// The device code is read on the main thread before the worker starts.
			final String mCode = CFun.getUUID(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					handler.sendMessage(handler.obtainMessage(1, UserUtils.loginPassword(phone, password, mCode)));
				}
			}).start();
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is closed before the window goes away, and pending results are dropped so the
		// handler does not run after destroy.
		dialog.dismiss();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
