/*
 * Splash screen that sets a background and warms the image cache, then after 2 seconds opens the
 * guide when no mCode is stored, else the main screen. With no mCode, a worker fetches hot covers
 * for classes 1 and 2, stores them on MApplication and sends each list to handler, which preloads
 * the images. Otherwise the covers of favourite shelf entries are preloaded at once.
 */
package com.zalvalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvalia.comp.BookUtils;
import com.zalvalia.entities.HotImgFav;
import com.zalvalia.entities.ShelfEntity;
import com.zalvalia.local.MainPreferences;
import com.zalvalia.readhelper.DbHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class MainLoading extends Activity {
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Lists that arrive after the splash has closed are ignored.
			if (isFinishing())
				return;
			switch (msg.what) {
			case 1:
			case 2:
				List<HotImgFav> list = (List<HotImgFav>) msg.obj;
				if (list != null && !list.isEmpty()) {
					for (HotImgFav item : list)
						ImageLoader.getInstance().loadImage(item.getCover(),
								null);// 加载图片
				}
				break;
			}
		}
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_loading);

		LinearLayout back = (LinearLayout) findViewById(R.id.backLoading);
		try {
			// From Jelly Bean onward the image is decoded with purgeable options and kept in
			// fields so onDestroy can recycle it. Older versions, or a failed close, use the
			// resource id instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
				opt.inPurgeable = true;
				opt.inInputShareable = true;
				InputStream is = getResources().openRawResource(
						R.drawable.loadingimg1);
				bitmap = BitmapFactory.decodeStream(is, null, opt);
				is.close();
				dr = new BitmapDrawable(getResources(), bitmap);
				back.setBackground(dr);
			} else {
				back.setBackgroundResource(R.drawable.loadingimg1);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			back.setBackgroundResource(R.drawable.loadingimg1);
		}

		String mCode = MainPreferences.getInstance().getMCode();
		// Final so the delayed runnable can read it after onCreate returns.
		final boolean isEmpty = TextUtils.isEmpty(mCode);
		if (isEmpty) {
			loadData();
		} else {
			DbHelper dbhelper = DbHelper.Instance(MainLoading.this);
			List<ShelfEntity> shelfEntities = dbhelper.getShelfListFav();
			for (ShelfEntity item : shelfEntities) {
				ImageLoader.getInstance().loadImage(item.getImageurl(), null);
			}
		}
		// Posted on handler, so onDestroy's clear also cancels the screen switch.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isEmpty) {
					// 新用户,跳转引导页
					Intent loadingIntent = new Intent(MainLoading.this,
							GuideActivity.class);
					startActivity(loadingIntent);
					finish();
				} else {
					Intent loadingIntent = new Intent(MainLoading.this,
							MainActivity.class);
					Bundle bundle = new Bundle();
					// The bundle is empty, so MainActivity sees no isMale extra and takes its
					// caching-service branch.
					loadingIntent.putExtras(bundle);
					startActivity(loadingIntent);
					finish();
				}
			}
		}, 2000);
	}

	private void loadData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				MApplication.maleList = BookUtils.getHotImgFav(1);
				handler.sendMessage(handler.obtainMessage(1,
						MApplication.maleList));

				MApplication.femaleList = BookUtils.getHotImgFav(2);
				handler.sendMessage(handler.obtainMessage(2,
						MApplication.femaleList));
			}
		}).start();
	}

	private Bitmap bitmap;
	private Drawable dr;

	@Override
	protected void onDestroy() {
		// Drops pending messages and the delayed start, so no cover loading runs and no screen opens
		// after destroy.
		handler.removeCallbacksAndMessages(null);
		// Frees the decoded pixels; the guard skips older versions, where no bitmap was decoded.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		if (dr != null) {
			dr.setCallback(null);
		}
		super.onDestroy();
	}
}
