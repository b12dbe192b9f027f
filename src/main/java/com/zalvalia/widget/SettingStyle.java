/*
 * A popup panel for reading settings, with one radio group for the background and one for the
 * page-turn mode. Each group is pre-checked from the given ReadSettingEntity. Its listener then
 * maps the checked radio id back to an array index and passes it to the hosting ReadActivity, so
 * the context must be a ReadActivity. backImages, fontClolors and bgIds are parallel arrays that
 * share the same background index.
 */
package com.zalvalia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.zalvalia.R;
import com.zalvalia.ReadActivity;
import com.zalvalia.entities.ReadSettingEntity;

/**
 * 背景和翻页方式
 */
public class SettingStyle extends PopupWindow {
	/**
	 * 背景：颜色资源或 reading_bg_4 图片，与 fontClolors 一一对应
	 */
	public static int[] backImages = { R.color.read_bg1, R.color.read_bg2, R.color.read_bg3,
			R.drawable.reading_bg_4, R.color.read_bg5 };
	public static int[] fontClolors = { Color.rgb(58, 53, 41), Color.rgb(40, 62, 42), Color.rgb(46, 52, 64),
			Color.rgb(58, 53, 41), Color.rgb(74, 44, 50) };
	private static int[] bgIds = { R.id.rbBg1, R.id.rbBg2, R.id.rbBg3, R.id.rbBg4, R.id.rbBg5 };
	private static int[] styleIds = { R.id.style1, R.id.style2, R.id.style3 };

	@SuppressLint("InflateParams")
	public SettingStyle(final Context context, final ReadSettingEntity setting) {
		super(context);

		View contentView = LayoutInflater.from(context).inflate(R.layout.booksetting_style, null);

		RadioGroup rgBg = (RadioGroup) contentView.findViewById(R.id.rgBg);
		for (int i = 0; i < backImages.length; i++) {
			// The index is found by matching the stored resource id, and if nothing matches no
			// radio is checked. The check happens before the listener is set, so opening the panel
			// fires no change.
			if (backImages[i] == setting.backgroudImage) {
				rgBg.check(bgIds[i]);
			}
		}
		rgBg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < bgIds.length; i++) {
					// Only the index goes to the activity. The background choice is not written
					// into setting here, unlike the page mode below.
					if (bgIds[i] == checkedId) {
						((ReadActivity) context).setStyle(i);
					}
				}
			}
		});

		RadioGroup rgStyle = (RadioGroup) contentView.findViewById(R.id.radioGroup);
		// Page modes are stored 1-based, so mode 2 checks styleIds[1], and a value outside 1 to 3
		// leaves the group unchecked.
		if (setting.getChangePage() >= 1 && setting.getChangePage() <= styleIds.length) {
			rgStyle.check(styleIds[setting.getChangePage() - 1]);
		}
		rgStyle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < styleIds.length; i++) {
					if (styleIds[i] == checkedId) {
						// The shared entity and the activity both get the same 1-based mode, the
						// index plus one.
						setting.setChangePage(i + 1);
						((ReadActivity) context).setChangePage(i + 1);
					}
				}
			}
		});

		setContentView(contentView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.popupWindowPane_alpha);
		// Sets a translucent black backdrop behind the inflated layout.
		setBackgroundDrawable(new ColorDrawable(0xde000000));
	}
}
