/*
 * Lets the user pick a recharge amount and pays it through the Alipay PayTask. A tap stores the
 * amount and starts a background thread that creates the order with the user id, type and amount.
 * The handler passes the ZheStatus to parseZheStatus. On status 200, when type is 1, the status
 * remark is used as the pay string and paid on a second thread. The pay result comes back through
 * the same handler, where parseAlipayData turns its result status into navigation or a toast.
 */
package com.zalvalia.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.zalvalia.R;
import com.zalvalia.RechargeActivity;
import com.zalvalia.comp.UserUtils;
import com.zalvalia.entities.ZheStatus;
import com.zalvalia.local.UserLocal;
import com.zalvalia.pay.PayResult;
import com.zalvalia.utils.MyUtil;
import com.zalvalia.widget.LoadDialog;

/**
 * 支付宝充值面额选择
 */
public class RechargeDenominationFragment extends StatefulFragment implements View.OnClickListener {
	/**
	 * what codes for the two kinds of messages posted to the handler from background threads.
	 */
	private static final int HANDLER_CREATE_ORDER = 1;
	private static final int HANDLER_ALIPAY = 2;
	
	/**
	 * type comes from the arguments (default 1); money holds the last tapped amount and is read by
	 * the order thread.
	 */
	private int type, money;
	private Dialog dialog;

	@Override
	protected int setContentView() {
		return R.layout.fragment_recharge_denomination;
	}

	@Override
	protected void initViews(View rootView) {
		super.initViews(rootView);

		View hintLayout = rootView.findViewById(R.id.hintLayout);
		TextView hintContent = (TextView) hintLayout.findViewById(R.id.hintContent);

		type = getArguments().getInt("type", 1);
		// Only type 1 shows the hint, and parseZheStatus only continues to payment for type 1.
		if (type == 1) {
			hintLayout.setVisibility(View.VISIBLE);
			hintContent.setText(getString(R.string.recharge_zhifubao_hint));
		} else {
			hintLayout.setVisibility(View.GONE);
		}

		rootView.findViewById(R.id.money_500).setOnClickListener(this);
		rootView.findViewById(R.id.money_30).setOnClickListener(this);
		rootView.findViewById(R.id.money_50).setOnClickListener(this);
		rootView.findViewById(R.id.money_100).setOnClickListener(this);
		rootView.findViewById(R.id.money_200).setOnClickListener(this);
		
		dialog = new LoadDialog(getActivity(), R.style.dialog);
	}

	@Override
	public void onClick(View v) {
		// Each of the five registered buttons sets money, e.g. money_200 sets 200, and then an
		// order is created for that amount.
		switch (v.getId()) {
		case R.id.money_30:
			money = 30;
			break;
		case R.id.money_50:
			money = 50;
			break;
			
		case R.id.money_100:
			money = 100;
			break;

		case R.id.money_200:
			money = 200;
			break;
			
		case R.id.money_500:
			money = 500;
			break;
		}
		
		creatNewOrder();
	}
	
	private void creatNewOrder() {
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Off the main thread; a null status is later reported as a network error.
				ZheStatus status = UserUtils.createNewPay(UserLocal.getInstance().getUser().getId(), type, money);
				handler.sendMessage(handler.obtainMessage(HANDLER_CREATE_ORDER, status));
			}
		}).start();
	}
	
	private void parseZheStatus(ZheStatus status) {
		if (status == null) {
			showToast(R.string.error_not_network);
		} else {
			// On 200 the remark carries the order string for PayTask; any other status shows the
			// server's error message.
			switch (status.getErrStatus()) {
			case 200:
				if (type == 1) {
					alipay(status.getErrRemark());
				}
				break;
			
			default:
				showToast(status.getErrorMessage());
				break;
			}
		}
		// Closed in every branch, before any payment result comes back.
		dialog.dismiss();
	}
	
	private void alipay(final String payInfo) {
		if (TextUtils.isEmpty(payInfo)) {
			showToast("创建订单失败");
		} else {
			final Runnable alipayRunnable = new Runnable() {
				@Override
				public void run() {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(getActivity());
					// 调用支付接口，获取支付结果
					String result = alipay.pay(payInfo, true);
					// pay blocks until the payment screen finishes, so it runs on its own thread
					// and posts the raw result string back.
					handler.sendMessage(handler.obtainMessage(HANDLER_ALIPAY, result));
				}
			};
	
			// 在后台线程中调用支付
			Thread alipayThread = new Thread(alipayRunnable);
			alipayThread.start();
		}
	}
	
	private void parseAlipayData(String data) {
		// An empty or null result string is reported as a failure that may be caused by the
		// network.
		if (TextUtils.isEmpty(data)) {
			showToast("支付失败，可能是网络问题。");
		} else {
			PayResult payResult = new PayResult(data);
			MyUtil.log(data);
			MyUtil.log(payResult.toString());
			
			String resultInfo = payResult.getResultStatus();
			// 判断resultStatus 为9000则代表支付成功
			if (TextUtils.equals(resultInfo, "9000")) {
				((RechargeActivity) getActivity()).goToRechargeSuccess();
			} else if (TextUtils.equals(resultInfo, "8000")) {
				// 判断resultStatus 为"8000"则代表支付结果确认中
				showToast("支付结果确认中");
			} else {
				// 其他值就可以判断为支付失败
				showToast("支付失败");
			}
		}
	}

	@Override
	public void onDetach() {
		// Closes the dialog and clears queued messages so neither outlives the detached fragment.
		dialog.dismiss();
		
		//free memory
		handler.removeCallbacksAndMessages(null);

		super.onDetach();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Once the host is finishing, the message is dropped and only the dialog is closed.
			if (isFinishing()) {
				dialog.dismiss();
				return;
			}
			switch (msg.what) {
			case HANDLER_CREATE_ORDER:
				parseZheStatus((ZheStatus) msg.obj);
				break;
				
			case HANDLER_ALIPAY:
				parseAlipayData((String) msg.obj);
				break;
			}
		};
	};
	
}
