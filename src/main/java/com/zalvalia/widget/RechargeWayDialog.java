/*
 * Shows a payment-method picker at the bottom of the screen, with two radio buttons and the same
 * book summary labels as the order dialog. The context must implement RechargeWay. Tapping a
 * button passes a fixed pay-type code to showChooseDenomination, and the close control dismisses
 * the dialog. The radio labels come from string resources parsed as HTML, and setBookInfo fills
 * the summary before the dialog is shown.
 */
package com.zalvalia.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalvalia.R;

/**
 * 支付方式框
 */
public class RechargeWayDialog extends Dialog implements View.OnClickListener {
	private RechargeWay rechargeWay;
	private TextView tvName;
	private TextView tvWordNum;
	private TextView tvPrice;
	private TextView tvBalance;

	public RechargeWayDialog(Context context) {
		super(context);
		initView(context);
	}

	public RechargeWayDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}

	@SuppressLint("InflateParams")
	private void initView(Context context) {
		// This cast ties the dialog to its host: a context that does not implement RechargeWay
		// fails here, during construction.
		rechargeWay = (RechargeWay) context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.order_recharge_type, null);

		tvName = (TextView) view.findViewById(R.id.name);
		tvWordNum = (TextView) view.findViewById(R.id.wordNum);
		tvPrice = (TextView) view.findViewById(R.id.price);
		tvBalance = (TextView) view.findViewById(R.id.balance);

		view.findViewById(R.id.close).setOnClickListener(this);

		RadioButton rbZhiFuBao = (RadioButton) view
				.findViewById(R.id.rbZhiFuBao);
		rbZhiFuBao.setText(Html.fromHtml(context
				.getString(R.string.recharge_zhifubao_txt)));
		// Uses a click listener, not a checked-change listener, so tapping a button that is
		// already selected still reports the choice again.
		rbZhiFuBao.setOnClickListener(this);

		RadioButton rbWeiXin = (RadioButton) view.findViewById(R.id.rbWeiXin);
		rbWeiXin.setText(Html.fromHtml(context
				.getString(R.string.recharge_weixin_txt)));
		rbWeiXin.setOnClickListener(this);

		setContentView(view);
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		// 修改screen高度、宽
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);

		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// Three quarters of the display height, truncated to an int: 2400 px gives 1800.
		layoutParams.height = (int) (dm.heightPixels * 0.75f);
		layoutParams.width = LayoutParams.MATCH_PARENT;
		layoutParams.gravity = Gravity.BOTTOM;
		window.setWindowAnimations(R.style.popupWindowPane_bottom);
	}

	public void setBookInfo(String name, int wordNum, int price, int balance,
			int token) {
		tvName.setText(Html.fromHtml(getContext().getResources().getString(R.string.b_name,
				name)));
		tvWordNum.setText(Html.fromHtml(getContext().getResources().getString(R.string.b_word_num,
				wordNum)));
		tvPrice.setText(Html.fromHtml(getContext().getResources().getString(R.string.b_price,
				price)));
		// Two arguments, balance then token, fill the one balance string.
		tvBalance.setText(Html.fromHtml(getContext().getResources().getString(R.string.b_balance,
				balance, token)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			if (isShowing()) {
				dismiss();
			}
			break;
		case R.id.rbZhiFuBao:
			// Each radio button maps to a fixed code, 1 here and 4 below. The dialog does not
			// dismiss itself after a choice.
			rechargeWay.showChooseDenomination(1);
			break;
		case R.id.rbWeiXin:
			rechargeWay.showChooseDenomination(4);
			break;
		}
	}

	public interface RechargeWay {
		public void showChooseDenomination(int payType);
	}

}
