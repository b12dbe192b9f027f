/*
 * Runs a version check on a worker thread and posts the result to a Handler on the thread that
 * created the manager, where it is compared with the installed versionCode. A newer server version
 * opens a dialog whose button opens the APK address with ACTION_VIEW. Otherwise a toast appears
 * only for checks the user asked for. isToast is shared state: it is set before the thread starts
 * and read by the handler.
 */
package com.zalvalia.comp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvalia.R;
import com.zalvalia.entities.AppVersion;
import com.zalvalia.entities.ReadSettingEntity;

/**
 * Asks the server for the current version and offers the newer APK.
 */
public class UpdateManager {

	private Context mContext;
	private boolean isToast;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Drops late results once the activity is finishing, so no dialog or toast goes to a
			// closing window.
			if (mContext instanceof Activity && ((Activity) mContext).isFinishing())
				return;
			AppVersion version = (AppVersion) msg.obj;
			// A null version means the request failed. Server code 12 against installed 11 opens
			// the dialog; 11 against 11 does not.
			if (version != null && version.VersionCode > getVersionCode()) {
				showUpdateDialog(version);
			} else if (isToast) {
				Toast.makeText(mContext, version == null ? "检查更新失败，请稍后再试" : "当前已是最新版本", Toast.LENGTH_SHORT).show();
			}
		}
	};

	public UpdateManager(Context context) {
		mContext = context;
	}

	/**
	 * isToast is true when the user asked; the automatic check (false) runs only when the setting
	 * allows it and stays silent unless there is a newer version.
	 */
	public void CheckVesion(boolean isToast) {
		// Automatic checks stop here unless the setting is exactly 1.
		if (!isToast && new ReadSettingEntity(mContext).getAutoCheckNewVersion() != 1)
			return;
		this.isToast = isToast;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// getAppVersion blocks on the network, so it runs off the handler's thread; the
				// message carries a possibly null result.
				handler.sendMessage(handler.obtainMessage(0, UserUtils.getAppVersion()));
			}
		}).start();
	}

	private int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Returning 0 makes any server version above 0 count as newer.
			return 0;
		}
	}

	private void showUpdateDialog(final AppVersion version) {
		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		dialog.setContentView(R.layout.dialog_update);
		((TextView) dialog.findViewById(R.id.tvMessage)).setText(version.VersionName + "\n" + version.Note);
		dialog.findViewById(R.id.btnUpdate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.ApkUrl)));
			}
		});
		dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
