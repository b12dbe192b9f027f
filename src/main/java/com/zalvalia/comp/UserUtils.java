package com.zalvalia.comp;

import com.google.gson.reflect.TypeToken;
import com.zalvalia.entities.AppComment;
import com.zalvalia.entities.AppFeedBack;
import com.zalvalia.entities.AppNoteTotal;
import com.zalvalia.entities.AppOrderHistory;
import com.zalvalia.entities.AppPayHistory;
import com.zalvalia.entities.AppUserInfo;
import com.zalvalia.entities.AppVersion;
import com.zalvalia.entities.ZheStatus;

import java.util.List;

/**
 * The server calls about the user: accounts, login, comments, feedback and payments. Each blocks
 * and answers the entity, a ZheStatus or null on a network failure.
 */
public class UserUtils {

	public static ZheStatus saveComment(String content, int uId, int bookId) {
		// The type asked for is ZheStatus, so the reply is one or null on a network failure.
		return (ZheStatus) Common.request(ZheStatus.class, "saveComment", "content", content, "uId", uId, "bookId", bookId);
	}

	/**
	 * AppNoteTotal with the number of unread replies.
	 */
	public static Object GetNoteInfo(int uId) {
		// A ZheStatus or null can come back instead.
		return Common.request(AppNoteTotal.class, "GetNoteInfo", "uId", uId);
	}

	public static ZheStatus registerUser(String phone, String password, String mCode) {
		ZheStatus status = (ZheStatus) Common.request(ZheStatus.class, "registerUser", "phone", phone, "password", password, "mCode", mCode);
		// A network failure gives a fresh ZheStatus with default fields instead of null, so
		// callers need no null check.
		return status == null ? new ZheStatus() : status;
	}

	/**
	 * With an empty password and code it asks for an SMS code; else it sets the new password.
	 */
	public static ZheStatus GetPass(String phone, String newPass, String chkCode, String mCode) {
		ZheStatus status = (ZheStatus) Common.request(ZheStatus.class, "GetPass", "phone", phone, "newPass", newPass,
				"chkCode", chkCode, "mCode", mCode);
		// As in registerUser, never null.
		return status == null ? new ZheStatus() : status;
	}

	/**
	 * Sends a login code to the phone.
	 */
	public static ZheStatus login(String phone, String mCode, int uId) {
		// May be null on a network failure, unlike registerUser and GetPass.
		return (ZheStatus) Common.request(ZheStatus.class, "login", "phone", phone, "mCode", mCode, "uId", uId);
	}

	/**
	 * AppUserInfo when the code sent by login is right; a phone without an account gets one.
	 */
	public static Object loginCaptcha(String phone, String captcha, String mCode) {
		// A ZheStatus comes back when the code is wrong; null on a network failure.
		return Common.request(AppUserInfo.class, "loginCaptcha", "phone", phone, "captcha", captcha, "mCode", mCode);
	}

	public static Object loginPassword(String phone, String password, String mCode) {
		// AppUserInfo on success, a ZheStatus on refusal, null on a network failure.
		return Common.request(AppUserInfo.class, "loginPassword", "phone", phone, "password", password, "mCode", mCode);
	}

	/**
	 * Without a captcha it sends a code to the phone; with one it binds the phone to the user.
	 */
	public static ZheStatus BindMobile(String phone, int uId, String mCode, String captcha) {
		// May be null on a network failure.
		return (ZheStatus) Common.request(ZheStatus.class, "BindMobile", "phone", phone, "uId", uId, "mCode", mCode, "captcha", captcha);
	}

	/**
	 * A recharge order: for Alipay (1) errRemark is the order string, for WeChat (4) objCode is the
	 * order id and errRemark the signing key.
	 */
	public static ZheStatus createNewPay(int uId, int type, int money) {
		// May be null; callers must check before reading errRemark or objCode.
		return (ZheStatus) Common.request(ZheStatus.class, "createNewPay", "uId", uId, "type", type, "money", money);
	}

	public static Object getUserInfo(int uId) {
		// AppUserInfo, a ZheStatus or null.
		return Common.request(AppUserInfo.class, "getUserInfo", "uId", uId);
	}

	/**
	 * An account for this install; objCode is its id.
	 */
	public static ZheStatus createUser(String mCode) {
		// May be null on a network failure.
		return (ZheStatus) Common.request(ZheStatus.class, "createUser", "mCode", mCode);
	}

	/**
	 * AppFeedBack with the user's feedback and replies, or ZheStatus 101 past the last page.
	 */
	public static Object getReplyMessage(int uId, int page, int pageSize) {
		return Common.request(AppFeedBack.class, "getReplyMessage", "uId", uId, "page", page, "pageSize", pageSize);
	}

	/**
	 * Marks the user's notes of the type (1 feedback replies) read.
	 */
	public static ZheStatus ClearNoteInfo(int uId, int type) {
		// May be null on a network failure.
		return (ZheStatus) Common.request(ZheStatus.class, "ClearNoteInfo", "uId", uId, "type", type);
	}

	/**
	 * Sends feedback to the editors.
	 */
	public static ZheStatus replyMessage(String content, int uId, String mCode) {
		return (ZheStatus) Common.request(ZheStatus.class, "replyMessage", "content", content, "uId", uId, "mCode", mCode);
	}

	/**
	 * Likes a comment.
	 */
	public static ZheStatus commend(int uId, int cId) {
		return (ZheStatus) Common.request(ZheStatus.class, "commend", "uId", uId, "cId", cId);
	}

	/**
	 * On 200 errRemark is the new head image's address.
	 */
	public static ZheStatus uploadHeadImage(int uId, byte[] image) {
		// The image is posted as the body, so uId travels in the query string.
		return (ZheStatus) Common.request(ZheStatus.class, image, "uploadHeadImage", "uId", uId);
	}

	public static Object getPayHistory(int uId, int page, int pageSize) {
		// A list of AppPayHistory, a ZheStatus or null.
		return Common.request(new TypeToken<List<AppPayHistory>>() {}.getType(), "getPayHistory", "uId", uId,
				"page", page, "pageSize", pageSize);
	}

	public static Object getOrderHistory(int uId, int page, int pageSize) {
		// A list of AppOrderHistory, a ZheStatus or null.
		return Common.request(new TypeToken<List<AppOrderHistory>>() {}.getType(), "getOrderHistory", "uId", uId,
				"page", page, "pageSize", pageSize);
	}

	/**
	 * AppComment with the user's own comments, or ZheStatus 101 past the last page.
	 */
	public static Object getMyComment(int uId, int page, int pageSize) {
		return Common.request(AppComment.class, "getMyComment", "uId", uId, "page", page, "pageSize", pageSize);
	}

	public static AppVersion getAppVersion() {
		Object version = Common.request(AppVersion.class, "getAppVersion");
		// A status reply becomes null, the same as a failure.
		return version instanceof AppVersion ? (AppVersion) version : null;
	}
}
