/*
 * A reading-settings popup for font size, line spacing and text colour. Each change is written
 * into the shared ReadSettingEntity and followed by reloadPage on the host, which must be a
 * ReadActivity. Two buttons step the size by one between 20 and 90, and a seek bar sets the
 * spacing. Colour is chosen in an AlertDialog built once in the constructor around a colour picker
 * view. The size label doubles as the current value: the buttons read it back rather than the
 * entity.
 */
package com.zalvalia.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalvalia.R;
import com.zalvalia.ReadActivity;
import com.zalvalia.entities.ReadSettingEntity;

/**
 * 设置字体
 */
public class SettingFont extends PopupWindow implements View.OnClickListener {
	/**
	 * Used for the ReadActivity casts and for building the colour dialog. Those casts fail unless
	 * the popup was created from a ReadActivity.
	 */
	private Context context;
	private ReadSettingEntity setting;
	private SeekBar vsSeekBar;
	private ColorPickerDialog colorPickerDialog;

	private LinearLayout layout;
	private Dialog dialog;
	/**
	 * Holds the displayed font size, which the add and reduce methods parse back as their starting
	 * value, so its text must stay a plain integer.
	 */
	private TextView fontSize;

	@SuppressLint("InflateParams")
	public SettingFont(Context context, ReadSettingEntity setting) {
		super(context);

		this.context = context;
		this.setting = setting;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.booksetting_changefont,
				null);

		contentView.findViewById(R.id.fontcolorpicker).setOnClickListener(this);
		contentView.findViewById(R.id.fontSizeAdd).setOnClickListener(this);
		contentView.findViewById(R.id.fontSizeReduce).setOnClickListener(this);

		fontSize = (TextView) contentView.findViewById(R.id.fontSize);
		fontSize.setText(String.valueOf(setting.getFontSize()));

		vsSeekBar = (SeekBar) contentView
				.findViewById(R.id.verticalspaceseekbar);
		vsSeekBar.setMax(50);
		// Spacing is stored at twice the bar position. A spacing of 30 shows as 15, and an odd 31
		// truncates to 15, so the reachable range is 0 to 100 in steps of 2.
		vsSeekBar.setProgress((int) (setting.getVerticalSpacing() / 2.0));
		vsSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						setting.setVerticalSpacing(progress * 2);
						((ReadActivity) context).reloadPage();
					}
				});

		// Built during construction, so the picker's initial colour is the text colour at that
		// moment.
		setFontColor();
		
		setContentView(contentView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.popupWindowPane_alpha);
		setBackgroundDrawable(new ColorDrawable(0xde000000));
	}

	private void setFontColor() {
		colorPickerDialog = new ColorPickerDialog(context, null, setting
				.getTextColor());
		layout = new LinearLayout(context);
		layout.setPadding(20, 20, 20, 20);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params1.gravity = Gravity.CENTER_HORIZONTAL;
		colorPickerDialog.setLayoutParams(params1);
		layout.addView(colorPickerDialog);

		dialog = new AlertDialog.Builder(context).setTitle("请选择颜色")
				.setView(layout).setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Both the body and info text colours take the picked value, and
								// then the page is redrawn.
								setting.setTextColor(colorPickerDialog
										.getColor());
								setting.setInfoTextColor(colorPickerDialog
										.getColor());
								((ReadActivity) context).reloadPage();
								dialog.dismiss();
							}
						}).setNegativeButton("取消", null).create();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fontSizeReduce:
			fontSizeReduce();
			break;
		case R.id.fontSizeAdd:
			fontSizeAdd();
			break;
		case R.id.fontcolorpicker:
			// Reuses the dialog built in the constructor instead of creating a new one.
			dialog.show();
			break;
		}
	}

	private void fontSizeAdd() {
		int size = Integer.parseInt(fontSize.getText().toString().trim());
		// Upper bound: 89 steps to 90, and at 90 the tap does nothing.
		if (size < 90) {
			size++;
			fontSize.setText(String.valueOf(size));
			setting.setFontSize(size);
			((ReadActivity) context).reloadPage();
		}
	}

	private void fontSizeReduce() {
		int size = Integer.parseInt(fontSize.getText().toString().trim());
		// Lower bound: 21 steps to 20, and at 20 the tap does nothing.
		if (size > 20) {
			size--;
			fontSize.setText(String.valueOf(size));
			setting.setFontSize(size);
			((ReadActivity) context).reloadPage();
		}
	}
}
