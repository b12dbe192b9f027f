/*
 * Hosts the phone-and-captcha flow, used both for logging in and for binding a phone. onCreate
 * titles the screen from the isLogin extra, which defaults to true, and adds InputPhoneFragment.
 * That fragment calls goToLogin with step 1 to move on to InputCaptchaFragment. saveUser turns the
 * server's AppUserInfo into the stored local user; LoginActivityOther uses it too.
 */
package com.zalvalia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.zalvalia.comp.CFun;
import com.zalvalia.entities.AppUserInfo;
import com.zalvalia.entities.User;
import com.zalvalia.fragment.InputCaptchaFragment;
import com.zalvalia.fragment.InputPhoneFragment;
import com.zalvalia.local.UserLocal;

/**
 * 手机验证码登录、绑定手机号
 */
public class LoginActivity extends StatefulActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		boolean isLogin = getIntent().getBooleanExtra("isLogin", true);
		((TextView) findViewById(R.id.tvTitle)).setText(isLogin ? R.string.fast_login : R.string.bind_mobile);
		findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Runs only on first creation. After a restore, the fragment manager brings back the
		// fragments already added, so adding again would stack a duplicate.
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			args.putBoolean("isLogin", isLogin);
			args.putBoolean("canchangeuser", true);
			Fragment fragment = new InputPhoneFragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
		}
	}

	/**
	 * step 1: 输入验证码
	 */
	public void goToLogin(String phone, boolean isLogin, int step) {
		// Only step 1 is handled; any other step does nothing.
		if (step == 1) {
			Bundle args = new Bundle();
			args.putString("phone", phone);
			args.putBoolean("isLogin", isLogin);
			Fragment fragment = new InputCaptchaFragment();
			fragment.setArguments(args);
			// Added to the back stack so that Back returns to the phone input.
			getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
		}
	}

	/**
	 * 保存服务器返回的用户
	 */
	public static void saveUser(AppUserInfo userInfo) {
		// The money values from the server are saved first, then the user is stored as logged in.
		CFun.saveMoney(userInfo.getTotalMoney(), userInfo.getTotalGiveMoney(), userInfo.getExpireDate());
		User user = new User();
		user.setId(userInfo.getuId());
		user.setUsername(userInfo.getuName());
		user.setNickname(userInfo.getniceName());
		user.setHeadportraitUrl(userInfo.getLogoUrl());
		user.setPhone(userInfo.getuPhone());
		user.setuFrom(userInfo.getuFrom());
		UserLocal.getInstance().login(user);
	}
}
