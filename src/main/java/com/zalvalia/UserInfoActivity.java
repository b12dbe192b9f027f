/*
 * Shows the signed-in user's nickname, phone and round head image, and lets the user change the
 * image or log out. With no signed-in user, meaning id 0, it opens the password login and closes.
 * A new image comes from the gallery or the camera through SelectPickDialog's callbacks and is
 * encoded as JPEG in onActivityResult. UserUtils.uploadHeadImage sends it on a background thread,
 * and the handler then stores the returned URL and shows the bitmap.
 */
package com.zalvalia;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalvalia.comp.UserUtils;
import com.zalvalia.entities.User;
import com.zalvalia.entities.ZheStatus;
import com.zalvalia.local.UserLocal;
import com.zalvalia.widget.LoadDialog;
import com.zalvalia.widget.SelectPickDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 个人信息
 */
public class UserInfoActivity extends StatefulActivity implements SelectPickDialog.SelectPick, View.OnClickListener {
	/**
	 * Request codes that tell the gallery result from the camera result in onActivityResult.
	 */
	private static final int REQUEST_PICK = 1;
	private static final int REQUEST_CAMERA = 2;

	private ImageView headportrait;
	/**
	 * Kept from onActivityResult until the upload answers, so the handler shows the same image
	 * that was sent.
	 */
	private Bitmap bitmap;
	private Dialog dialog;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			ZheStatus status = (ZheStatus) msg.obj;
			if (status == null) {
				// A null status means no usable answer and is reported as an unknown error.
				showToast(R.string.error_unknown);
			} else if (status.getErrStatus() == 200) {
				// The URL of the new image comes back in errRemark.
				UserLocal.getInstance().setHeadportraitUrl(status.getErrRemark());
				// The image is shown only after the server accepts it; on failure the old image
				// stays.
				headportrait.setImageBitmap(bitmap);
			} else {
				showToast(status.getErrorMessage());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
	}

	@Override
	protected void initActivityViews() {
		super.initActivityViews();
		User user = UserLocal.getInstance().getUser();
		// An id of 0 is treated as no signed-in user.
		if (user.getId() == 0) {
			startActivity(new Intent(this, LoginActivityOther.class));
			finish();
			// Returning early leaves the views unwired and dialog null, which onDestroy checks
			// for.
			return;
		}
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.user_info);
		findViewById(R.id.btnLeft).setOnClickListener(this);
		findViewById(R.id.usericon_setup).setOnClickListener(this);
		findViewById(R.id.changeAccount).setOnClickListener(this);
		((TextView) findViewById(R.id.tvNickname)).setText(user.getNickname());
		((TextView) findViewById(R.id.tvPhone)).setText(user.getPhone());

		headportrait = (ImageView) findViewById(R.id.headportrait);
		// Half the image size as the corner radius makes the head image a circle: 80 px wide gives
		// a radius of 40.
		int cornerRadius = getResources().getDimensionPixelSize(R.dimen.userinfo_headportrait_width_height) / 2;
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.user_img_gg)
				.showImageForEmptyUri(R.drawable.user_img_gg).showImageOnFail(R.drawable.user_img_gg).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(cornerRadius)).build();
		ImageLoader.getInstance().displayImage(user.getHeadportraitUrl(), headportrait, options);
		dialog = new LoadDialog(this, R.style.dialog);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.usericon_setup:
			new SelectPickDialog(this, R.style.dialog).show();
			break;
		case R.id.changeAccount:
			// Logs out locally and closes the screen.
			UserLocal.getInstance().logout();
			finish();
			break;
		}
	}

	@Override
	public void selectPick() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_PICK);
	}

	@Override
	public void camera() {
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and results without data do nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		// Reset so that a failed read cannot leave an earlier bitmap in place.
		bitmap = null;
		if (requestCode == REQUEST_PICK) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				bitmap = BitmapFactory.decodeStream(in);
				// Any exception here leaves bitmap null, and that is reported by the toast below.
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == REQUEST_CAMERA) {
			// The camera result carries the picture as a Bitmap in the "data" extra.
			bitmap = (Bitmap) data.getExtras().get("data");
		}
		if (bitmap == null) {
			showToast(R.string.read_file_fail);
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// What is uploaded is JPEG at quality 90.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		final byte[] image = out.toByteArray();
		// The user id is read on the main thread before the worker starts.
		final int uId = UserLocal.getInstance().getUser().getId();
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendMessage(handler.obtainMessage(1, UserUtils.uploadHeadImage(uId, image)));
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		// dialog is null when initActivityViews returned early for a missing user.
		if (dialog != null) {
			dialog.dismiss();
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
