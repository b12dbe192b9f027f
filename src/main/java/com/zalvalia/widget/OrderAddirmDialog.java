/*
 * Shows a purchase confirmation at the bottom of the screen. It lists a book's name, word count,
 * price and balance, and has an auto-buy check box. The hosting context must implement
 * OrderAffirm, and pressing buy passes the check box state to that callback as 0 or 1. Callers
 * fill the labels through setBookInfo before showing it, and that call also ticks the box, so the
 * flag sent by default is 1.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalvalia.R;

/**
 * 订购框
 */
public class OrderAddirmDialog extends Dialog implements View.OnClickListener {
	/**
	 * Host that receives the buy action. It is taken from the constructor's context, so a context
	 * that does not implement OrderAffirm fails with a ClassCastException during construction.
	 */
	private OrderAffirm orderAffirm;
	private TextView tvName;
	private TextView tvWordNum;
	private TextView tvPrice;
	private TextView tvBalance;
	private CheckBox cbAutoBuy;
	/**
	 * Mirrors the auto-buy box: 1 when ticked, 0 otherwise. Only the checked-change listener below
	 * writes it.
	 */
	private int showVip=0;

	public OrderAddirmDialog(Context context) {
		super(context);
		initView(context);
	}

	public OrderAddirmDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}

	@SuppressLint("InflateParams") 
	private void initView(Context context) {
		orderAffirm = (OrderAffirm) context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.order_affirm, null);

		tvName = (TextView) view.findViewById(R.id.name);
		tvWordNum = (TextView) view.findViewById(R.id.wordNum);
		tvPrice = (TextView) view.findViewById(R.id.price);
		tvBalance = (TextView) view.findViewById(R.id.balance);

		view.findViewById(R.id.close).setOnClickListener(this);
		view.findViewById(R.id.btnBuy).setOnClickListener(this);
		cbAutoBuy = (CheckBox) view.findViewById(R.id.isAutoBuy);
		cbAutoBuy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					showVip=1;
				}else{
					showVip=0;
				}
			}
		});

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
		// Three quarters of the display height, truncated to an int: a display 1920 px tall gives
		// 1440.
		layoutParams.height = (int) (dm.heightPixels * 0.75f);
		layoutParams.width = LayoutParams.MATCH_PARENT;
		layoutParams.gravity = Gravity.BOTTOM;
		window.setWindowAnimations(R.style.popupWindowPane_bottom);
	}

	public void setBookInfo(String name, int wordNum, int price, int balance,
			int token) {
		// If the box was unticked, ticking it fires the listener and showVip becomes 1. If it was
		// already ticked, showVip is already 1. Either way, each call resets the choice to
		// auto-buy.
		cbAutoBuy.setChecked(true);
		tvName.setText(Html.fromHtml(getContext().getResources().getString(R.string.b_name,
				name)));
		tvWordNum.setText(Html.fromHtml(getContext().getResources().getString(R.string.b_word_num,
				wordNum)));
		tvPrice.setText(Html.fromHtml(getContext().getResources().getString(R.string.b_price,
				price)));
		// The balance line formats two values, balance then token, into one resource string. The
		// result is parsed as HTML, so markup in the resource renders.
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
		case R.id.btnBuy:
			// Only forwards the flag and leaves the dialog open, so closing it after a purchase is
			// up to the host.
			orderAffirm.buy(showVip);
			break;
		}
	}



	public interface OrderAffirm {
		public void buy(int showVip);
	}

}
