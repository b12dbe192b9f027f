package com.ipaynow.plugin.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.view.IpaynowLoading;

/**
 * Stand-in for the ipaynow payment plugin: every payment comes back cancelled ("02") unless a test
 * has called setAnswerPaid(true), then it is paid ("00").
 */
public class IpaynowPlugin {
	private static IpaynowPlugin instance;
	private static volatile boolean answerPaid;

	private Context context;
	private IpaynowLoading loading;
	private ReceivePayResult receiver;

	public static synchronized IpaynowPlugin getInstance() {
		if (instance == null)
			instance = new IpaynowPlugin();
		return instance;
	}

	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	public IpaynowPlugin init(Context context) {
		this.context = context;
		return this;
	}

	public IpaynowPlugin unCkeckEnvironment() {
		return this;
	}

	public IpaynowLoading getDefaultLoading() {
		final ProgressDialog dialog = new ProgressDialog(context);
		return new IpaynowLoading() {
			@Override
			public void show() {
				dialog.show();
			}

			@Override
			public void dismiss() {
				dialog.dismiss();
			}
		};
	}

	public IpaynowPlugin setCustomLoading(IpaynowLoading loading) {
		this.loading = loading;
		return this;
	}

	public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
		this.receiver = receiver;
		return this;
	}

	public void pay(String preSignMessage) {
		final IpaynowLoading payLoading = loading;
		final ReceivePayResult payReceiver = receiver;
		final ResponseParams params = new ResponseParams();
		params.respCode = answerPaid ? "00" : "02";
		params.respMsg = answerPaid ? "支付成功" : "支付取消";
		payLoading.show();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				payLoading.dismiss();
				payReceiver.onIpaynowTransResult(params);
			}
		});
	}
}
