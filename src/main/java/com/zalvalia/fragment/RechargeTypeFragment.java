/*
 * Every tap on either panel passes a code to goToRechargeDenomination: 1 for panelZFB and 4 for
 * any other clicked view, which here can only be panelWieXin.
 */
package com.zalvalia.fragment;

import android.view.View;

import com.zalvalia.R;
import com.zalvalia.RechargeActivity;

/**
 * 充值方式选择
 */
public class RechargeTypeFragment extends StatefulFragment implements View.OnClickListener {

	@Override
	protected int setContentView() {
		return R.layout.fragment_recharge_type;
	}

	@Override
	protected void initViews(View rootView) {
		super.initViews(rootView);
		rootView.findViewById(R.id.panelZFB).setOnClickListener(this);
		rootView.findViewById(R.id.panelWieXin).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		((RechargeActivity) getActivity()).goToRechargeDenomination(v.getId() == R.id.panelZFB ? 1 : 4);
	}
}
