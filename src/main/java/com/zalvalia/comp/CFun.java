/*
 * Static helpers, two of which persist state: getUUID writes through the MainPreferences singleton
 * and saveMoney through UserLocal. The others only build strings.
 */
package com.zalvalia.comp;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import android.content.Context;
import android.text.TextUtils;

import com.zalvalia.local.MainPreferences;
import com.zalvalia.local.UserLocal;

public class CFun {

	/**
	 * The device code: made once per install and kept as MainPreferences' mCode.
	 */
	public static synchronized String getUUID(Context context) {
		// synchronized makes read, create and store one step, so concurrent first calls get the
		// same code.
		String code = MainPreferences.getInstance().getMCode();
		if (TextUtils.isEmpty(code)) {
			// Removing the dashes turns the 36-character UUID into 32 hex characters.
			code = UUID.randomUUID().toString().replace("-", "");
			MainPreferences.getInstance().setMCode(code);
		}
		return code;
	}

	public static String getCurrentDate() {
		// A new formatter on each call, so concurrent callers share no SimpleDateFormat state.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes.
	 */
	public static String MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// %02x keeps leading zeros and prints negative bytes unsigned, so 0x0a gives 0a,
				// -1 gives ff, and the result is always 32 characters.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	public static void saveMoney(int money, int giveMoney, String expireDate) {
		UserLocal.getInstance().setMoneyTotal(money);
		UserLocal.getInstance().setGiveMoneyTotal(giveMoney);
		// null becomes an empty string, so UserLocal never stores null.
		UserLocal.getInstance().setExpDate(expireDate == null ? "" : expireDate);
	}

	public static String makeUserName(int uid) {
		return "书友" + uid;
	}
}
