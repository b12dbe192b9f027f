/*
 * Builds the reader's bottom function menu: a four-column grid of eight icon-and-title items that
 * forwards the tapped position to the host ReadActivity's settingMenuItemClick. The fourth item,
 * at index 3, toggles between night and day. setMode rewrites that slot and can also switch the
 * night setting on the entity. The popup is focusable so the Menu key can close it.
 */
package com.zalvalia.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zalvalia.R;
import com.zalvalia.ReadActivity;
import com.zalvalia.adapter.SettingMenuAdapter;
import com.zalvalia.entities.ReadSettingEntity;

/**
 * 功能列表
 * 
 */
public class SettingMenu extends PopupWindow {
	private String READ_NIGHT_TEXT = "夜间";
	private String READ_DAY_TEXT = "日间";
	private int READ_NIGHT = R.drawable.icon_read_night;
	private int READ_DAY = R.drawable.icon_read_day;

	/**
	 * Parallel to tabIconList: the same index gives an item's title and icon. The positions
	 * reported on click follow this order.
	 */
	private String[] tabTitleList = { "字体", "风格", "亮度", READ_NIGHT_TEXT,
			"目录", "进度", "滚屏", "设置" };
	private int[] tabIconList = { R.drawable.icon_read_font,
			R.drawable.icon_read_mode, R.drawable.icon_read_bright,
			READ_NIGHT, R.drawable.icon_read_directory,
			R.drawable.icon_read_progress, R.drawable.icon_read_startscroll,
			R.drawable.icon_read_setup };

	/**
	 * Written only by setMode, and only when a change is requested.
	 */
	private ReadSettingEntity settingEntity;
	private LinearLayout mLayout;
	private SettingMenuAdapter adapter;

	public SettingMenu(final Context context,
			ReadSettingEntity settingEntity) {
		super(context);

		this.settingEntity = settingEntity;

		GridView gvBody = new GridView(context);
		gvBody.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		gvBody.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gvBody.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gvBody.setVerticalSpacing(10);
		gvBody.setHorizontalSpacing(7);
		gvBody.setPadding(10, 5, 10, 5);
		gvBody.setGravity(Gravity.CENTER);
		// Eight items over four columns give two rows.
		gvBody.setNumColumns(4);

		adapter = new SettingMenuAdapter(context, tabIconList, tabTitleList);
		gvBody.setAdapter(adapter);

		gvBody.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((ReadActivity) context).settingMenuItemClick(position);
			}
		});

		mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mLayout.addView(gvBody);
		// Lets the layout take focus, so it can receive key events for the listener below.
		mLayout.setFocusableInTouchMode(true);
		mLayout.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isSuccessful = false;
				// Only the Menu key while the popup is showing is consumed. Other keys return
				// false and pass on.
				if (keyCode == KeyEvent.KEYCODE_MENU && isShowing()) {
					dismiss();
					isSuccessful = true;
				}
				return isSuccessful;
			}
		});

		setContentView(mLayout);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(0xde000000));
		setAnimationStyle(R.style.popupWindowPane_bottom);
		setFocusable(true);
	}

	/**
	 * 获取布局高度
	 */
	public int getLayoutHeight() {
		// Returns zero until the layout has been measured and laid out, so the value is meaningful
		// only after the popup has been shown.
		return mLayout.getHeight();
	}

	/**
	 * When isNightMode is true, slot 3 offers the day option; when false, it offers night. When
	 * isChange is true the switch is also recorded in the settings; when false, only the label and
	 * icon change.
	 */
	public void setMode(boolean isNightMode, boolean isChange) {
		if (isNightMode) {
			tabTitleList[3] = READ_DAY_TEXT;
			tabIconList[3] = READ_DAY;
			if (isChange) {
				settingEntity.setNightOn();
			}
		} else {
			tabTitleList[3] = READ_NIGHT_TEXT;
			tabIconList[3] = READ_NIGHT;
			if (isChange) {
				settingEntity.setNightOff();
			}
		}
		// Tells the grid to rebind its items so that slot 3 shows its new title and icon.
		adapter.notifyDataSetChanged();
	}
}
