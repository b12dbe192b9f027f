package com.zalvalia;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * Base of the app's screens. Subclasses set their content in onCreate and find their views in
 * initActivityViews, which runs once after onCreate and before the first onResume.
 */
public class StatefulActivity extends FragmentActivity {
	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for inner classes and worker threads that need a Context, as in GuideActivity.
		context = this;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after the subclass's onCreate has set the content, so findViewById works here.
		initActivityViews();
	}

	protected void initActivityViews() {
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
