/*
 * Records the first launch as a boolean in the private "main" preferences. The first call after
 * install returns true and sets the flag; every later call returns false.
 */
package com.zalvalia.comp;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvalia.MApplication;

public class LoginHistory {

	/**
	 * True on the first run after install only.
	 */
	public static synchronized boolean updateStatus() {
		SharedPreferences prefs = MApplication.getContext().getSharedPreferences("main", Context.MODE_PRIVATE);
		boolean first = !prefs.getBoolean("launched", false);
		if (first) {
			prefs.edit().putBoolean("launched", true).apply();
		}
		return first;
	}
}
