package com.zalvalia;

import android.preference.PreferenceActivity;

public class SettingActivity extends PreferenceActivity {
}
