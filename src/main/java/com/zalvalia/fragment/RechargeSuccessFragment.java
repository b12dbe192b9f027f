/*
 * Confirms a recharge. Either button closes the activity, and the bind button first opens
 * LoginActivity in binding mode.
 */
package com.zalvalia.fragment;

import android.content.Intent;
import android.view.View;

import com.zalvalia.LoginActivity;
import com.zalvalia.R;
import com.zalvalia.entities.User;
import com.zalvalia.local.UserLocal;

/**
 * 充值成功；本机创建的用户未绑定手机号时提示绑定
 */
public class RechargeSuccessFragment extends StatefulFragment implements View.OnClickListener {

	@Override
	protected int setContentView() {
		return R.layout.fragment_recharge_success;
	}

	@Override
	protected void initViews(View rootView) {
		super.initViews(rootView);
		rootView.findViewById(R.id.btnBackHome).setOnClickListener(this);
		User user = UserLocal.getInstance().getUser();
		// The hint and its button are enabled only for a user created on this device whose phone
		// is still empty; getPhone() is never null, so equals is safe to call.
		if (user.getuFrom() == 10 && user.getPhone().equals("")) {
			rootView.findViewById(R.id.hintLayout).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSubmit) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.putExtra("isLogin", false);// 绑定手机号
			startActivity(intent);
		}
		// Runs for both buttons, so this page always closes after a tap.
		getActivity().finish();
	}
}
