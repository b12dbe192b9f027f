/*
 * Lazily created singleton over the "main" preferences that stores only mCode.
 */
package com.zalvalia.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvalia.MApplication;

/**
 * The device code (mCode); empty until the guide has stored it.
 */
public class MainPreferences {

	private static MainPreferences instance;

	public static synchronized MainPreferences getInstance() {
		if (instance == null) {
			instance = new MainPreferences();
		}
		return instance;
	}

	private SharedPreferences prefs() {
		return MApplication.getContext().getSharedPreferences("main", Context.MODE_PRIVATE);
	}

	public String getMCode() {
		// Returns "" rather than null before a code is stored.
		return prefs().getString("mCode", "");
	}

	public void setMCode(String mCode) {
		prefs().edit().putString("mCode", mCode).apply();
	}
}
