/*
 * Lazily created singleton over the "common" preferences, holding the chosen sex, the first-read
 * flag and the rank summary as JSON.
 */
package com.zalvalia.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zalvalia.MApplication;
import com.zalvalia.entities.AppBookRankInfo;

/**
 * The chosen sex (1 male, 2 female), whether the reader is opened for the first time, and the
 * cached rank summary.
 */
public class CommonLocal {

	private static CommonLocal instance;

	public static synchronized CommonLocal getInstance() {
		if (instance == null) {
			instance = new CommonLocal();
		}
		return instance;
	}

	private SharedPreferences prefs() {
		return MApplication.getContext().getSharedPreferences("common", Context.MODE_PRIVATE);
	}

	public int getSex() {
		// Defaults to 1, male, until setSex is called.
		return prefs().getInt("sex", 1);
	}

	public void setSex(int sex) {
		prefs().edit().putInt("sex", sex).apply();
	}

	public boolean isFirstRead() {
		// Stays true until setFirstRead(false) has been stored.
		return prefs().getBoolean("firstRead", true);
	}

	public void setFirstRead(boolean firstRead) {
		prefs().edit().putBoolean("firstRead", firstRead).apply();
	}

	public AppBookRankInfo getBookRankInfo() {
		String json = prefs().getString("rankInfo", null);
		// Returns null when no summary is cached.
		return json == null ? null : new Gson().fromJson(json, AppBookRankInfo.class);
	}

	public void setBookRankInfo(AppBookRankInfo info) {
		// A null summary is ignored, so the previous cache is kept.
		if (info != null) {
			prefs().edit().putString("rankInfo", new Gson().toJson(info)).apply();
		}
	}
}
