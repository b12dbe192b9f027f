/*
 * Collects an 11-character phone number, prefilled from the device's line number, and sends it on
 * a background thread either as a login or as a phone binding for the locally stored user,
 * depending on the "isLogin" argument. The worker posts its result as message 1 to the handler,
 * which closes the loading dialog and on status 200 hands the phone to the hosting LoginActivity.
 * Status 27, when user switching is allowed, opens a confirm dialog whose OK retries as a login
 * and whose other button closes the activity. initViews must run first, since it creates the
 * dialog and the code sent with each request.
 */
package com.zalvalia.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalvalia.LoginActivity;
import com.zalvalia.R;
import com.zalvalia.comp.CFun;
import com.zalvalia.comp.UserUtils;
import com.zalvalia.entities.ZheStatus;
import com.zalvalia.local.UserLocal;
import com.zalvalia.widget.CommonDialog;
import com.zalvalia.widget.UserLoadDialog;

import org.jsoup.helper.StringUtil;

/**
 * 输入手机号码
 * 
 */
public class InputPhoneFragment extends StatefulFragment {
	private boolean isLogin;
	private boolean canChangeUser;
	
	private String phone;
	private Dialog dialog;

	private EditText etPhone;
	
	private String mCode;

	private CommonDialog changeUserDialog;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before the finishing check, so the spinner closes even when the result is
			// then ignored.
			dialog.dismiss();
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 1:
				if (msg.obj == null) {
					showToast(R.string.error_unknown);
				} else if (msg.obj instanceof ZheStatus) {
					ZheStatus zheStatus = (ZheStatus) msg.obj;
					switch (zheStatus.getErrStatus()) {
					case 200:
						((LoginActivity) getActivity()).goToLogin(phone, isLogin, 1);
						return;
					// Status 27 offers the change of user only when switching users is allowed;
					// otherwise it falls through to the server's error text.
					case 27:
						if (canChangeUser) {
							showChangeUserDialog();
							return;
						}
						break;
					}
					showToast(zheStatus.getErrorMessage());
				} else {
					showToast(R.string.error_unknown);
				}
				break;
			}
		}
	};

	@Override
	protected int setContentView() {
		return R.layout.fragment_input_phone;
	}

	@Override
	protected void initViews(View rootView) {
		super.initViews(rootView);
		// Both flags default to true when the arguments omit them.
		isLogin = getArguments().getBoolean("isLogin", true);
		canChangeUser = getArguments().getBoolean("canchangeuser", true);
		
		mCode = CFun.getUUID(getActivity());
		
		dialog = new UserLoadDialog(getActivity(), R.style.loading_dialog);

		Button btnNext = (Button) rootView.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				next();
			}
		});
		
		etPhone = (EditText) rootView.findViewById(R.id.etPhone);
		
		TelephonyManager tManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		// Text before the first '1' is cut off, e.g. "+8613912345678" has its first '1' at index 3
		// and becomes "13912345678"; at index 0 or when absent the number is used as is.
		String phone = tManager.getLine1Number();
		if (!StringUtil.isBlank(phone)) {
			int index = phone.indexOf("1");
			if (index > 0) {
				phone = phone.substring(index);
			}
			etPhone.setText(phone);
		}
	}
	
	private void next() {
		// Stored in the field because the worker thread and the handler read it later.
		phone = etPhone.getText().toString().trim();
		if (StringUtil.isBlank(phone)) {
			Toast.makeText(getActivity(), getString(R.string.input_phone), Toast.LENGTH_SHORT).show();
		} else if (phone.length() != 11) {
			Toast.makeText(getActivity(), getString(R.string.check_phone), Toast.LENGTH_SHORT).show();
		} else {
			uploadData();
		}
	}

	private void uploadData() {
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Object result;
				if (isLogin) {
					result = UserUtils.login(phone, mCode, UserLocal.getInstance().getUser().getId());
				} else {
					result = UserUtils.BindMobile(phone, UserLocal.getInstance().getUser().getId(), mCode, "");
				}
				// The result may be null or not a ZheStatus; the handler shows an unknown-error
				// toast for both.
				handler.sendMessage(handler.obtainMessage(1, result));
			}
		}).start();
	}
	
	@Override 
	public void onDetach() { 
		dialog.dismiss();
		// Drops any pending result so the handler does not act on a detached fragment.
		handler.removeCallbacksAndMessages(null);
		super.onDetach();
	}
	
	private void showChangeUserDialog() {
		// Built once and reused on later status-27 replies.
		if (changeUserDialog==null) {
			changeUserDialog=new CommonDialog(getActivity(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(v.getId()==R.id.btn_ok) {
						// Forces the retry through the login call instead of the binding call.
						isLogin = true;
						uploadData();
						changeUserDialog.dismiss();
					} else {
						changeUserDialog.cancel();
						getActivity().finish();
					}				
				}
			});
			changeUserDialog.setMessages(R.string.msg_change_note);
		}
		changeUserDialog.show();
	}
}
