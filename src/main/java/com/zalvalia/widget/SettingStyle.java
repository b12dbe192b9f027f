package com.zalvalia.widget;

import android.content.Context;
import android.widget.PopupWindow;

import com.zalvalia.entities.ReadSettingEntity;

public class SettingStyle extends PopupWindow {
	public static int[] backImages = {};
	public static int[] fontClolors = {};

	public SettingStyle(Context context, ReadSettingEntity setting) {
	}
}
