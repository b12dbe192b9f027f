/*
 * Hosts the recharge steps in one container. The payment-type fragment comes first, then a
 * denomination fragment for the chosen type, then the success page. The fragments call the two
 * public methods to move on.
 */
package com.zalvalia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.zalvalia.fragment.RechargeDenominationFragment;
import com.zalvalia.fragment.RechargeDenominationFragmentWeiXin;
import com.zalvalia.fragment.RechargeSuccessFragment;
import com.zalvalia.fragment.RechargeTypeFragment;

/**
 * 充值：选择支付方式，再选择面额，支付成功后显示成功页
 */
public class RechargeActivity extends StatefulActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A fromchannel extra of 1 opens straight on the success page; any other value, or no
		// extra, starts at the payment type.
		if (getIntent().getIntExtra("fromchannel", 0) == 1) {
			goToRechargeSuccess();
		} else {
			getSupportFragmentManager().beginTransaction().replace(R.id.container, new RechargeTypeFragment())
					.commit();
		}
	}

	public void goToRechargeDenomination(int type) {
		// Type 1 gets RechargeDenominationFragment and every other type gets the WeiXin one. The
		// type is also passed in the fragment's arguments.
		Fragment fragment = type == 1 ? new RechargeDenominationFragment() : new RechargeDenominationFragmentWeiXin();
		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null)
				.commit();
	}

	public void goToRechargeSuccess() {
		FragmentManager manager = getSupportFragmentManager();
		// Clears every back-stack entry, so Back from the success page does not return to the
		// payment steps.
		manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		manager.beginTransaction().replace(R.id.container, new RechargeSuccessFragment()).commit();
	}
}
