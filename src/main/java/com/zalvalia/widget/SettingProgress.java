/*
 * A popup whose seek bar moves the reader to a position from 0 to 100 through the shared
 * PageFactory, then asks the host ReadActivity to reload. Showing it through showAtLocation first
 * syncs the bar to the factory's current progress.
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
import com.zalvalia.readhelper.PageFactory;

/**
 * 调节进度
 */
public class SettingProgress extends PopupWindow {
	private PageFactory pageFactory;
	private SeekBar progressSeekBar;
	/**
	 * Gate for the listener. It is false while the bar is set from code, so that sync does not
	 * write back to the factory or reload the page. It starts false, so nothing is applied before
	 * the first show.
	 */
	private Boolean isChange = false;

	@SuppressLint("InflateParams") 
	public SettingProgress(final Context context, final PageFactory pageFactory) {
		super(context);

		this.pageFactory = pageFactory;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(
				R.layout.booksetting_changeprogress, null);

		progressSeekBar = (SeekBar) contentView
				.findViewById(R.id.progressSeekBar);
		progressSeekBar.setMax(100);
		progressSeekBar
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
						if (isChange) {
							pageFactory.setProgress(progress);
							((ReadActivity) context).reloadPage();
						}
					}
				});

		setContentView(contentView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.popupWindowPane_alpha);
		setBackgroundDrawable(new ColorDrawable(0xde000000));
	}
	
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// The order matters: close the gate, move the bar, then reopen the gate. Swapping the last
		// two steps would make every show reload the page.
		isChange = false;
		progressSeekBar.setProgress(pageFactory.getProgress());
		isChange = true;
		super.showAtLocation(parent, gravity, x, y);
	}
}
