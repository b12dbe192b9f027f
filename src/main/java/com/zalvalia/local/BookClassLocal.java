/*
 * Lazily created singleton that keeps the category list as JSON in the "common" preferences under
 * "bookClasses". CommonLocal uses the same file with other keys.
 */
package com.zalvalia.local;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvalia.MApplication;
import com.zalvalia.entities.AppBookClass;

/**
 * The cached categories of both sexes.
 */
public class BookClassLocal {

	private static BookClassLocal instance;

	public static synchronized BookClassLocal getInstance() {
		if (instance == null) {
			instance = new BookClassLocal();
		}
		return instance;
	}

	private SharedPreferences prefs() {
		return MApplication.getContext().getSharedPreferences("common", Context.MODE_PRIVATE);
	}

	public List<AppBookClass> getBookClasses() {
		String json = prefs().getString("bookClasses", null);
		// Returns null when nothing is cached; otherwise each call parses a new list from the
		// stored JSON.
		return json == null ? null : new Gson().<List<AppBookClass>> fromJson(json,
				new TypeToken<ArrayList<AppBookClass>>() {
				}.getType());
	}

	public void setBookClasses(List<AppBookClass> list) {
		// A null list is ignored, so the previous cache survives a failed fetch; apply() writes in
		// the background.
		if (list != null) {
			prefs().edit().putString("bookClasses", new Gson().toJson(list)).apply();
		}
	}
}
