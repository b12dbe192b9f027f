/*
 * Lets the user pick a recharge amount and pays it through the IpaynowPlugin. Order creation works
 * as in the Alipay screen: a background thread creates the order and the handler passes the
 * ZheStatus to parseZheStatus. On status 200, when type is 4, creatPayMessage fills mPreSign using
 * the order code, and the status remark becomes the static md5Key. The GetMessage task then signs
 * the pre-sign string with that key and gives it to the plugin. The plugin reports back through
 * onIpaynowTransResult.
 */
package com.zalvalia.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.utils.PreSignMessageUtil;
import com.ipaynow.plugin.view.IpaynowLoading;
import com.zalvalia.R;
import com.zalvalia.RechargeActivity;
import com.zalvalia.comp.CFun;
import com.zalvalia.comp.MyLoading;
import com.zalvalia.comp.UserUtils;
import com.zalvalia.entities.ZheStatus;
import com.zalvalia.local.UserLocal;
import com.zalvalia.widget.LoadDialog;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 微信充值面额选择
 */
public class RechargeDenominationFragmentWeiXin extends StatefulFragment implements ReceivePayResult, View.OnClickListener {
	private static final int HANDLER_CREATE_ORDER = 1;
	private static final int HANDLER_WXPPAY = 2;
	/**
	 * App id written into every pre-sign message.
	 */
	private static final String mAppID = "YOUR_IPAYNOW_APP_ID";
	
	/**
	 * Static, so it is shared by all instances; it is set from the order status just before
	 * GetMessage reads it.
	 */
	private static String md5Key = "";
	
	private Context context;
	private IpaynowPlugin mIpaynowplugin;
	private IpaynowLoading mLoadingDialog;

	private PreSignMessageUtil mPreSign = new PreSignMessageUtil();
	private int type, money;
	private Dialog dialog;

	@Override
	protected int setContentView() {
		return R.layout.fragment_recharge_denomination_weixin;
	}

	@Override
	protected void initViews(View rootView) {
		super.initViews(rootView);
		context = getActivity();
		// The plugin is bound to the host activity, and its environment check is turned off before
		// any payment.
		mIpaynowplugin = IpaynowPlugin.getInstance().init(context);
		// 关闭环境检测
		mIpaynowplugin.unCkeckEnvironment();
		// Wraps the plugin's default loading view; it is closed after signing and then handed back
		// to the plugin for the payment itself.
		mLoadingDialog = new MyLoading(mIpaynowplugin.getDefaultLoading());

		View hintLayout = rootView.findViewById(R.id.hintLayout);
		TextView hintContent = (TextView) hintLayout.findViewById(R.id.hintContent);

		// type comes from the arguments (default 4); only type 4 shows the hint and goes on to
		// payment.
		type = getArguments().getInt("type", 4);
		if (type == 4) {
			hintLayout.setVisibility(View.VISIBLE);
			hintContent.setText(getString(R.string.recharge_weixin_txt));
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
				ZheStatus status = UserUtils.createNewPay(UserLocal.getInstance().getUser().getId(), type, money);
				handler.sendMessage(handler.obtainMessage(HANDLER_CREATE_ORDER, status));
			}
		}).start();
	}
	
	private void parseZheStatus(ZheStatus status) {
		if (status == null) {
			showToast(R.string.error_not_network);
		} else {
			switch (status.getErrStatus()) {
			case 200:
				if (type == 4) {
					// The order number is "z" followed by the order code, e.g. 1234 gives "z1234";
					// md5Key must be set before GetMessage runs, since the task reads it.
					String mhtOrderNo = "z" + String.valueOf(status.getObjCode());
					int orderAmt = money;
					md5Key = status.getErrRemark();
					creatPayMessage(mhtOrderNo, orderAmt); // 创建报文

					GetMessage gm = new GetMessage();
					// generatePreSignMessage reads the fields creatPayMessage just set, so the two
					// calls must stay in this order.
					gm.execute(mPreSign.generatePreSignMessage());
				}
				break;
			
			default:
				showToast(status.getErrorMessage());
				break;
			}
		}
		dialog.dismiss();
	}
	
	public class GetMessage extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... args) {
			String needcheckmsg = null;
			String msg = args[0];// 这里就是报文
			// The signature is the MD5 of the message plus "&" plus the key, e.g. "a=1" becomes
			// "a=1&mhtSignature=<md5 of a=1&key>&mhtSignType=MD5".
			needcheckmsg = "mhtSignature=" + CFun.MD5(msg + "&" + md5Key)
					+ "&mhtSignType=MD5";
			msg += "&" + needcheckmsg;
			return msg;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread. mhtReserved is URL-encoded only after signing, so the
			// signature covers the unencoded value.
			mLoadingDialog.dismiss();
			// 对报文中的 mhtReserved 做 URL 编码
			if (!TextUtils.isEmpty(mPreSign.mhtReserved) && result.contains(mPreSign.mhtReserved))
				result = result.replace(mPreSign.mhtReserved,
						URLEncoder.encode(mPreSign.mhtReserved));
			Log.i("TAG", result);
			// The plugin shows its own payment flow and reports to onIpaynowTransResult on this
			// fragment.
			mIpaynowplugin.setCustomLoading(mLoadingDialog)
					.setCallResultReceiver(RechargeDenominationFragmentWeiXin.this).pay(result);

		}
	}

	private void creatPayMessage(String mhtOrderNo, int orderAmt) {
		mPreSign.appId = mAppID;
		mPreSign.mhtOrderNo = mhtOrderNo;
		mPreSign.mhtOrderName = "金币";
		// The amount is multiplied by 100 and sent as text, e.g. 30 becomes "3000".
		mPreSign.mhtOrderAmt = String.valueOf(orderAmt * 100);
		mPreSign.mhtOrderDetail = "金币";
		// The start time is formatted from the device clock, e.g. "20240105143000" for 2:30:00 pm.
		mPreSign.mhtOrderStartTime = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.CHINA).format(new Date());
		mPreSign.mhtReserved = "123";
		mPreSign.notifyUrl = "http://www.bookshop.example/payment/weixinreturn.aspx";
		mPreSign.mhtOrderType = "01";
		mPreSign.mhtCurrencyType = "156";
		mPreSign.mhtOrderTimeOut = "3600";
		mPreSign.mhtCharset = "UTF-8";

		mPreSign.payChannelType = "13";
		mPreSign.consumerId = "456123";
		mPreSign.mhtSubAppId = "";
		mPreSign.consumerName = "";

		mPreSign.mhtLimitPay = "no_credit";
	}

	@Override
	public void onDetach() {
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
			}
		};
	};

	@Override
	public void onIpaynowTransResult(ResponseParams params) {
		// Only respCode "00" opens the success screen. Every code, including unlisted ones, ends
		// in a toast; unlisted codes show the raw respCode and respMsg.
		String respCode = params.respCode;
		String errorCode = params.errorCode;
		String errorMsg = params.respMsg;

		StringBuilder temp = new StringBuilder();
		if (respCode.equals("00")) {
			temp.append("交易状态:成功");
			((RechargeActivity) getActivity()).goToRechargeSuccess();
		} else if (respCode.equals("02")) {
			temp.append("交易状态:取消");
		} else if (respCode.equals("01")) {
			temp.append("交易状态:失败").append("\n").append("错误码:")
					.append(errorCode).append("原因:" + errorMsg);
		} else if (respCode.equals("03")) {
			temp.append("交易状态:未知").append("\n").append("原因:" + errorMsg);
		} else {
			temp.append("respCode=").append(respCode).append("\n")
					.append("respMsg=").append(errorMsg);
		}
		showToast(temp.toString());
	}

}
