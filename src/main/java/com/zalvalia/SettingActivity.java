/*
 * Shows the reading preferences from setting_preference. They are stored in the preference file
 * named by ReadSettingEntity.FILENAME instead of the default file.
 */
package com.zalvalia;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.WindowManager;

import com.zalvalia.entities.ReadSettingEntity;

/**
 * 阅读设置，写入 ReadSettingEntity 的设置文件；阅读界面返回时重新读取
 */
public class SettingActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fullscreen flag is set before super.onCreate, so the window has it before its
		// content is created.
		if (getIntent().getBooleanExtra("isFull", false)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		super.onCreate(savedInstanceState);
		// This must come before addPreferencesFromResource so that the preferences read and write
		// that file.
		getPreferenceManager().setSharedPreferencesName(ReadSettingEntity.FILENAME);
		addPreferencesFromResource(R.xml.setting_preference);
	}
}
