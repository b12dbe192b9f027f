/*
 * A popup with one seek bar that adjusts reading brightness on a scale of 0 to 255. Each move
 * writes the value into the shared ReadSettingEntity and pushes it to the hosting ReadActivity, so
 * the context must be that activity.
 */
package com.zalvalia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.zalvalia.R;
import com.zalvalia.ReadActivity;
import com.zalvalia.entities.ReadSettingEntity;

/**
 * 调节亮度
 */
public class SettingBrightness extends PopupWindow {
	private SeekBar brightnesssSeekBar;

	@SuppressLint("InflateParams") 
	public SettingBrightness(final Context context, final ReadSettingEntity setting) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(
				R.layout.booksetting_changebrightness, null);

		brightnesssSeekBar = (SeekBar) contentView
				.findViewById(R.id.brightnesssSeekBar);
		brightnesssSeekBar.setMax(255);
		// The start position is set before the listener is attached, so opening the popup does not
		// write the setting or call the activity.
		brightnesssSeekBar.setProgress(setting.getBrightness());
		brightnesssSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Also runs for changes made from code, because fromUser is not checked.
						// The stored value and the screen are updated on every step.
						setting.setBrightness(progress);
						((ReadActivity)context).setBrightness(progress);
					}
				});

		setContentView(contentView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.popupWindowPane_alpha);
		setBackgroundDrawable(new ColorDrawable(0xde000000));
	}
}
