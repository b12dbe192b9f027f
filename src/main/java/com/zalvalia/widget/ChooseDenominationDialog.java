/*
 * Shows recharge amounts of 30, 50, 100, 200 and 500 in a dialog anchored at the bottom of the
 * screen. Tapping an amount calls goToRecharge on the hosting context with the payment type from
 * setType and that amount, and the dialog stays open; the close button dismisses it.
 */
package com.zalvalia.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.zalvalia.R;

/**
 * 充值金额框
 */
public class ChooseDenominationDialog extends Dialog implements View.OnClickListener {
	private ChooseDenomination chooseDenomination;
	/**
	 * Stays 0 until setType is called, and is passed through unchanged to goToRecharge.
	 */
	private int type;

	public ChooseDenominationDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}

	@SuppressLint("InflateParams")
	private void initView(Context context) {
		// The context must implement ChooseDenomination; any other context makes the cast throw
		// while the dialog is being built.
		chooseDenomination = (ChooseDenomination) context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.order_recharge_denomination, null);

		view.findViewById(R.id.close).setOnClickListener(this);
		view.findViewById(R.id.money_30).setOnClickListener(this);
		view.findViewById(R.id.money_50).setOnClickListener(this);
		view.findViewById(R.id.money_100).setOnClickListener(this);
		view.findViewById(R.id.money_200).setOnClickListener(this);
		view.findViewById(R.id.money_500).setOnClickListener(this);

		setContentView(view);
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);

		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// The height is three quarters of the screen, for example 1440 on a 1920-pixel display,
		// with full width and bottom gravity.
		layoutParams.height = (int) (dm.heightPixels * 0.75f);
		layoutParams.width = LayoutParams.MATCH_PARENT;
		layoutParams.gravity = Gravity.BOTTOM;
		window.setWindowAnimations(R.style.popupWindowPane_bottom);
	}

	/**
	 * 1:支付宝 4:微信
	 */
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			dismiss();
			break;
		case R.id.money_30:
			chooseDenomination.goToRecharge(type, 30);
			break;
		case R.id.money_50:
			chooseDenomination.goToRecharge(type, 50);
			break;
		case R.id.money_100:
			chooseDenomination.goToRecharge(type, 100);
			break;
		case R.id.money_200:
			chooseDenomination.goToRecharge(type, 200);
			break;
		case R.id.money_500:
			chooseDenomination.goToRecharge(type, 500);
			break;
		}
	}

	/**
	 * Implemented by the context that opens the dialog; it receives the payment type and the
	 * chosen amount.
	 */
	public interface ChooseDenomination {
		public void goToRecharge(int type, int money);
	}
}
