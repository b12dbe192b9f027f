package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask: every payment comes back unpaid (cancelled) unless a test
 * has called setAnswerPaid(true).
 */
public class PayTask {
	private static volatile boolean answerPaid;

	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showLoading) {
		if (answerPaid)
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		return "resultStatus={6001};memo={};result={}";
	}
}
