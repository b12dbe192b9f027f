/*
 * Shows one comment, passed in as the serialized "data" extra, and lets the reader like it.
 * StatefulActivity runs initActivityViews after onCreate, and that is where data is read and the
 * views are filled. A tap on the like count shows the load dialog and calls UserUtils.commend on a
 * background thread. The resulting ZheStatus is posted to the handler on the main thread, which
 * raises the shown count only for status 200.
 */
package com.zalvalia;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvalia.comp.UserUtils;
import com.zalvalia.entities.AppCommentDetail;
import com.zalvalia.entities.ZheStatus;
import com.zalvalia.local.UserLocal;
import com.zalvalia.widget.LoadDialog;

/**
 * 评论详情: the comment from the "data" extra, which can be liked here as in the list.
 */
public class BookCommentDetailActivity extends StatefulActivity {
	private AppCommentDetail data;
	private TextView tvCommends;
	private Dialog loadDialog;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed before the isFinishing check, so it does not stay on screen
			// when the screen is closing.
			loadDialog.dismiss();
			if (isFinishing()) {
				return;
			}
			ZheStatus zheStatus = (ZheStatus) msg.obj;
			// A null status means the request got no answer, so it is reported as a network error.
			if (zheStatus == null) {
				showToast(R.string.error_network);
			} else if (zheStatus.getErrStatus() == 200) {
				// The count is raised locally by one rather than reloaded: 4 becomes 5. Only the
				// data object held by this screen changes.
				data.AgreeTotal++;
				tvCommends.setText(String.valueOf(data.AgreeTotal));
				showToast("点赞成功");
			} else {
				showToast(zheStatus.getErrorMessage());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_comment_detail);
	}

	@Override
	protected void initActivityViews() {
		super.initActivityViews();
		data = (AppCommentDetail) getIntent().getSerializableExtra("data");
		loadDialog = new LoadDialog(this, R.style.dialog);
		findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A missing or failing LogoUrl shows the default head image.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.user_img_gg)
				.showImageOnFail(R.drawable.user_img_gg).build();
		ImageLoader.getInstance().displayImage(data.LogoUrl, (ImageView) findViewById(R.id.headportrait), options);
		((TextView) findViewById(R.id.commentAuthor)).setText(data.NickName);
		((TextView) findViewById(R.id.commentDate)).setText(data.CreateDate);
		((TextView) findViewById(R.id.commentDetail)).setText(data.Content);
		tvCommends = (TextView) findViewById(R.id.tvCommends);
		tvCommends.setText(String.valueOf(data.AgreeTotal));
		tvCommends.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commend();
			}
		});
	}

	private void commend() {
		loadDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// This runs off the main thread. The result, null included, goes to the handler as
				// the obj of message 1.
				ZheStatus zheStatus = UserUtils.commend(UserLocal.getInstance().getUser().getId(), data.id);
				handler.sendMessage(handler.obtainMessage(1, zheStatus));
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending result, so handleMessage does not touch views after destroy.
		handler.removeCallbacksAndMessages(null);
	}
}
