/*
 * Carries a status code, a remark and an object code, and turns the code into a message for the
 * user. Known codes map to fixed texts in getErrorMessage. For any other code, the remark is
 * returned, or a network-failure text when the remark is null or empty. The class is Serializable
 * with a fixed serialVersionUID.
 */
package com.zalvalia.entities;

import java.io.Serializable;

public class ZheStatus implements Serializable {
	private static final long serialVersionUID = 1L;
	private int errStatus;
	private String errRemark;
	private int objCode;

	public int getErrStatus() {
		return errStatus;
	}

	public void setErrStatus(int errStatus) {
		this.errStatus = errStatus;
	}

	public String getErrRemark() {
		return errRemark;
	}

	public void setErrRemark(String errRemark) {
		this.errRemark = errRemark;
	}

	public int getObjCode() {
		return objCode;
	}

	public void setObjCode(int objCode) {
		this.objCode = objCode;
	}

	/**
	 * errRemark is ignored whenever errStatus matches a case. For example, status 7 returns its
	 * fixed text whatever the remark says, while status 0 with a null remark falls through to the
	 * network-failure text. Code 200 returns a success text.
	 */
	public String getErrorMessage() {
		switch (errStatus) {
		case 1:
			return "来源错误。";
		case 2:
			return "请先登录。";
		case 3:
			return "余额不足，请充值。";
		case 4:
			return "需提示用户订阅信息。";
		case 5:
			return "订阅失败。";
		case 6:
			return "余额不足。";
		case 7:
			return "密码不正确";
		case 8:
			return "用户不存在。";
		case 9:
			return "手机号已被注册！";
		case 10:
			return "安装码错误。";
		case 11:
			return "章节不存在。";
		case 12:
			return "用户被停用。";
		case 13:
			return "验证码发送失败。";
		case 14:
			return "验证码错误。";
		case 15:
			return "该验证码已过期，请重新获取验证码。";
		case 16:
			return "用户已绑定手机号，不能重复绑定。";
		case 17:
			return "手机号码格式错误。";
		case 18:
			return "无支付类型";
		case 19:
			return "您已被禁言";
		case 20:
			return "您已赞过";
		case 21:
			return "邮箱重复";
		case 22:
			return "邮箱格式错误";
		case 23:
			return "用户名格式错误";
		case 24:
			return "密码格式错误";
		case 25:
			return "书签已存在";
		case 26:
			return "密码错误";
		case 27:
			return "手机号码已绑定";
		case 28:
			return "帐号已被绑定";
		case 29:
			return "用户被禁止访问";
		case 30:
			return "已签到";
		case 31:
			return "无权签到";
		case 32:
			return "短信校验码错误";
		case 33:
			return "暂不能发表反馈";
		case 50:
			return "数据库错误";
		case 100:
			return "未知错误";
		case 101:
			return "无数据";
		case 200:
			return "操作成功。";
		default:
			break;
		}
        // equals("") runs only after the null check, so a null remark never reaches it.
        if(errRemark == null || errRemark.equals(""))
		return "访问网络失败，请检查设置或重试";
        else
        	return errRemark;
	}
}
