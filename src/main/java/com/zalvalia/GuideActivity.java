/*
 * First-run screen where the reader picks male or female novels. initActivityViews shows up to
 * three hot covers beside each choice, taken from lists held in MApplication, and wires both
 * choices to choose. choose disables both choices, shows the dialog and calls UserUtils.createUser
 * with the device code on a background thread. The handler stores a User only on status 200, but
 * in every case it opens MainActivity with isMale and finishes.
 */
package com.zalvalia;

import java.util.List;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvalia.comp.CFun;
import com.zalvalia.comp.UserUtils;
import com.zalvalia.entities.HotImgFav;
import com.zalvalia.entities.User;
import com.zalvalia.entities.ZheStatus;
import com.zalvalia.local.UserLocal;
import com.zalvalia.widget.DefaultLoadDialog;

/**
 * First start: the reader chooses male or female novels. The choice stores the device code, so the
 * next start skips this page, creates the device account and opens the main screen.
 */
public class GuideActivity extends StatefulActivity {

	private View ivMale, ivFemale;
	/**
	 * Set before the request starts and read later by the handler to pass on to MainActivity.
	 */
	private boolean isMale;
	private Dialog dialog;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ZheStatus status = (ZheStatus) msg.obj;
			// Without an account the main screen still opens; the "my" page creates it later.
			if (status != null && status.getErrStatus() == 200) {
				// The new user's id is the status's objCode, and its username is made from that
				// same code by CFun.makeUserName.
				User user = new User();
				user.setId(status.getObjCode());
				user.setUsername(CFun.makeUserName(status.getObjCode()));
				user.setuFrom(10);
				UserLocal.getInstance().login(user);
			}
			dialog.dismiss();
			Intent intent = new Intent(GuideActivity.this, MainActivity.class);
			intent.putExtra("isMale", isMale);
			startActivity(intent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guid);
		dialog = new DefaultLoadDialog(this, R.style.loading_dialog);
	}

	@Override
	protected void initActivityViews() {
		super.initActivityViews();
		ivMale = findViewById(R.id.ivMale);
		ivFemale = findViewById(R.id.ivFemale);
		showCovers(ivMale, MApplication.maleList);
		showCovers(ivFemale, MApplication.femaleList);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only ivMale counts as male; any other view passed here counts as female.
				choose(v == ivMale);
			}
		};
		ivMale.setOnClickListener(listener);
		ivFemale.setOnClickListener(listener);
	}

	/**
	 * The hot covers MainLoading fetched are shown beside each choice.
	 */
	private void showCovers(View choice, List<HotImgFav> list) {
		// A list that has not been fetched is null, and then this choice gets no covers.
		if (list == null)
			return;
		// Covers are added to the choice's parent, so that parent must be a LinearLayout.
		LinearLayout panel = (LinearLayout) choice.getParent();
		float density = getResources().getDisplayMetrics().density;
		// Shows at most three covers: with five items, i runs 0, 1, 2.
		for (int i = 0; i < list.size() && i < 3; i++) {
			ImageView cover = new ImageView(this);
			// Sizes are in dp, converted to pixels. At density 2.0 a cover is 120 by 160 px with a
			// 16 px left margin.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (60 * density), (int) (80 * density));
			params.leftMargin = (int) (8 * density);
			panel.addView(cover, params);
			ImageLoader.getInstance().displayImage(list.get(i).getCover(), cover);
		}
	}

	private void choose(boolean male) {
		isMale = male;
		// Both choices are disabled so that a second tap cannot start a second request.
		ivMale.setEnabled(false);
		ivFemale.setEnabled(false);
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Uses the context field that StatefulActivity set in onCreate.
				String mCode = CFun.getUUID(context);
				handler.sendMessage(handler.obtainMessage(0, UserUtils.createUser(mCode)));
			}
		}).start();
	}
}
