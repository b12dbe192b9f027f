/*
 * Offers two choices at the bottom of the screen, picking a file or taking one with the camera,
 * and reports the choice to the host context, which must implement SelectPick. Either choice
 * closes the dialog first and then calls the matching callback.
 */
package com.zalvalia.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.zalvalia.R;

/**
 * 选择自定义文件或相机文件
 */
public class SelectPickDialog extends Dialog implements View.OnClickListener {
	private SelectPick selectPick;

	public SelectPickDialog(Context context) {
		super(context);
		initView(context);
	}

	public SelectPickDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}

	/**
	 * 视图加载和事件响应
	 * @param context
	 */
	@SuppressLint("InflateParams") 
	private void initView(Context context) {
		// Constructing with a context that does not implement SelectPick throws a
		// ClassCastException here.
		selectPick = (SelectPick) context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_select_pick, null);

		view.findViewById(R.id.tvPick).setOnClickListener(this);
		view.findViewById(R.id.tvCamera).setOnClickListener(this);

		setContentView(view);
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// The height wraps the two choices instead of taking a fixed share of the screen like the
		// payment dialogs.
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		layoutParams.width = LayoutParams.MATCH_PARENT;
		layoutParams.gravity = Gravity.BOTTOM;
		window.setWindowAnimations(R.style.popupWindowPane_bottom);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvPick:
			// Dismissing before the callback means the dialog is already closing when the host
			// opens its picker or camera screen.
			dismiss();
			selectPick.selectPick();
			break;
		case R.id.tvCamera:
			dismiss();
			selectPick.camera();
			break;
		}
	}

	public interface SelectPick {
		/**
		 * 自定义文件
		 */
		public void selectPick();

		/**
		 * 相机文件
		 */
		public void camera();
	}

}
