package com.zalvalia;

import android.os.Bundle;

/**
 * A screen whose layout comes from getContentView(); its views are found in initActivityViews,
 * then prepareActivityData loads what it shows.
 */
public abstract class BaseActivity extends StatefulActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set here because StatefulActivity.onPostCreate looks up views as soon as
		// onCreate returns.
		setContentView(getContentView());
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// super runs initActivityViews first, so prepareActivityData can rely on the views already
		// being found.
		super.onPostCreate(savedInstanceState);
		prepareActivityData();
	}

	protected abstract int getContentView();

	protected abstract void prepareActivityData();
}
