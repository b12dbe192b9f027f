/*
 * Takes the SMS captcha either for phone login or for binding a phone to the current user,
 * depending on the isLogin argument. The 60-second countdown starts when the view is built. Resend
 * and submit each run on a background thread and post to handler: code 2 carries the send result
 * and code 1 carries the login or bind result. canResend gates the resend link. It is false during
 * the countdown and while a send is in flight, and becomes true when the countdown ends or a send
 * fails. Both requests use the same mCode and the user id from UserLocal.
 */
package com.zalvalia.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvalia.LoginActivity;
import com.zalvalia.R;
import com.zalvalia.comp.CFun;
import com.zalvalia.comp.UserUtils;
import com.zalvalia.entities.AppUserInfo;
import com.zalvalia.entities.ZheStatus;
import com.zalvalia.entities.constant.StatusCodeConstant;
import com.zalvalia.local.UserLocal;
import com.zalvalia.widget.UserLoadDialog;

/**
 * 输入验证码
 */
public class InputCaptchaFragment extends StatefulFragment implements View.OnClickListener {
	private String phone;
	private boolean isLogin;
	private String mCode;
	private Dialog dialog;

	private EditText etCaptcha;
	private TextView tvReceiveSmsTime;

	private boolean canResend = false;
	private int secondStep;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before the finishing check, so the loading dialog never stays up.
			dialog.dismiss();
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 1:
				// A successful call yields AppUserInfo, which is saved before the activity closes
				// with the login result code. A ZheStatus carries the server's message, and
				// anything else, including null, gets a generic error.
				if (msg.obj instanceof AppUserInfo) {
					LoginActivity.saveUser((AppUserInfo) msg.obj);
					getActivity().setResult(StatusCodeConstant.LOGIN_RESULT_CODE);
					getActivity().finish();
				} else if (msg.obj instanceof ZheStatus) {
					showToast(((ZheStatus) msg.obj).getErrorMessage());
				} else {
					showToast(R.string.error_unknown);
				}
				break;
			case 2:
				ZheStatus status = (ZheStatus) msg.obj;
				// Only status 200 restarts the countdown; on any failure the link can be tapped
				// again at once.
				if (status != null && status.getErrStatus() == 200) {
					startWaiting();
				} else {
					canResend = true;
					if (status == null) {
						showToast(R.string.error_unknown);
					} else {
						showToast(status.getErrorMessage());
					}
				}
				break;
			}
		}
	};

	private Runnable waiting = new Runnable() {
		@Override
		public void run() {
			// The runnable reschedules itself each second. Starting from 60, it shows 60 down to
			// 1, and the 61st run, 60 seconds after the start, shows the resend text and unlocks
			// it.
			if (secondStep <= 0) {
				canResend = true;
				tvReceiveSmsTime.setText(R.string.re_send_captcha);
			} else {
				tvReceiveSmsTime.setText(getString(R.string.receive_sms_time, secondStep));
				secondStep--;
				// Pending runs are removed by removeCallbacksAndMessages(null) in onDetach, which
				// stops the countdown.
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected int setContentView() {
		return R.layout.fragment_input_captcha;
	}

	@Override
	protected void initViews(View rootView) {
		super.initViews(rootView);
		phone = getArguments().getString("phone");
		isLogin = getArguments().getBoolean("isLogin", true);
		mCode = CFun.getUUID(getActivity());
		dialog = new UserLoadDialog(getActivity(), R.style.loading_dialog);

		((TextView) rootView.findViewById(R.id.tvReceiveSmsPhone)).setText(getString(R.string.send_captcha_to_phone, phone));
		etCaptcha = (EditText) rootView.findViewById(R.id.etCaptcha);
		tvReceiveSmsTime = (TextView) rootView.findViewById(R.id.tvReceiveSmsTime);
		tvReceiveSmsTime.setOnClickListener(this);
		Button btnLogin = (Button) rootView.findViewById(R.id.btnLogin);
		btnLogin.setText(isLogin ? R.string.login : R.string.bind_phone);
		btnLogin.setOnClickListener(this);
		// canResend stays false until this first countdown ends.
		startWaiting();
	}

	private void startWaiting() {
		secondStep = 60;
		// The runnable is called directly, so the first value shows at once instead of after one
		// second.
		waiting.run();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvReceiveSmsTime:
			if (canResend) {
				// Cleared before the request, so repeated taps cannot send twice.
				canResend = false;
				sendCaptcha();
			}
			break;
		case R.id.btnLogin:
			String captcha = etCaptcha.getText().toString().trim();
			// Accepts exactly 5 characters after trimming; anything else only shows a hint.
			if (captcha.length() != 5) {
				showToast(R.string.check_captcha);
			} else {
				login(captcha);
			}
			break;
		}
	}

	private void sendCaptcha() {
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// With no stored user, UserLocal returns a User whose id is 0.
				int uId = UserLocal.getInstance().getUser().getId();
				Object result;
				if (isLogin) {
					// Sending uses the same calls as submitting, but without the entered captcha:
					// login without one, and BindMobile with an empty one.
					result = UserUtils.login(phone, mCode, uId);
				} else {
					result = UserUtils.BindMobile(phone, uId, mCode, "");
				}
				handler.sendMessage(handler.obtainMessage(2, result));
			}
		}).start();
	}

	/**
	 * 绑定成功后从服务器取回用户
	 */
	private void login(final String captcha) {
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Object result;
				if (isLogin) {
					result = UserUtils.loginCaptcha(phone, captcha, mCode);
				} else {
					int uId = UserLocal.getInstance().getUser().getId();
					ZheStatus status = UserUtils.BindMobile(phone, uId, mCode, captcha);
					// After a successful bind, the user is fetched again with getUserInfo so that
					// handler case 1 can save it; a failed status is passed through unchanged.
					result = status != null && status.getErrStatus() == 200 ? UserUtils.getUserInfo(uId) : status;
				}
				handler.sendMessage(handler.obtainMessage(1, result));
			}
		}).start();
	}

	@Override
	public void onDetach() {
		dialog.dismiss();
		handler.removeCallbacksAndMessages(null);
		super.onDetach();
	}
}
