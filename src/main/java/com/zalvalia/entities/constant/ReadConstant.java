/*
 * Payment type codes: Alipay is 1 and WeChat is 4.
 */
package com.zalvalia.entities.constant;

public interface ReadConstant {

	/** 支付宝 */
	public static final int TYPE_ZHIFUBAO = 1;

	/** 微信 */
	public static final int TYPE_WEIXIN = 4;

}
