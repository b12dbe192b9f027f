/*
 * Writes debug messages under one logcat tag, in debug builds only.
 */
package com.zalvalia.utils;

import android.util.Log;

import com.zalvalia.BuildConfig;

public class MyUtil {

	public static void log(String msg) {
		if (BuildConfig.DEBUG) {
			Log.d("zalvalia", msg);
		}
	}
}
