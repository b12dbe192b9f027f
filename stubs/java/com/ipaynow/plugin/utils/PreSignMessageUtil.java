package com.ipaynow.plugin.utils;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Stand-in for the ipaynow payment plugin's order fields: generatePreSignMessage joins the set ones,
 * sorted by name, as key=value&amp;...
 */
public class PreSignMessageUtil {
	public String appId;
	public String mhtOrderNo;
	public String mhtOrderName;
	public String mhtOrderAmt;
	public String mhtOrderDetail;
	public String mhtOrderStartTime;
	public String mhtReserved;
	public String notifyUrl;
	public String mhtOrderType;
	public String mhtCurrencyType;
	public String mhtOrderTimeOut;
	public String mhtCharset;
	public String payChannelType;
	public String consumerId;
	public String mhtSubAppId;
	public String consumerName;
	public String mhtLimitPay;

	public String generatePreSignMessage() {
		Field[] fields = PreSignMessageUtil.class.getFields();
		Arrays.sort(fields, new Comparator<Field>() {
			@Override
			public int compare(Field a, Field b) {
				return a.getName().compareTo(b.getName());
			}
		});
		StringBuilder message = new StringBuilder();
		for (Field field : fields) {
			String value;
			try {
				value = (String) field.get(this);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			if (value == null || value.length() == 0)
				continue;
			if (message.length() > 0)
				message.append('&');
			message.append(field.getName()).append('=').append(value);
		}
		return message.toString();
	}
}
