package com.zalvalia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Base of the app's pages. The layout from setContentView() is inflated and handed to initViews;
 * prepareData then loads the page on its first resume, and again on the resume after refreshData.
 */
public abstract class StatefulFragment extends Fragment {
	/**
	 * Set before prepareData, so each page loads at most once until refreshData clears it.
	 */
	private boolean isDataPrepared = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(setContentView(), container, false);
		initViews(root);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isDataPrepared) {
			isDataPrepared = true;
			prepareData();
		}
	}

	protected abstract int setContentView();

	protected void initViews(View root) {
	}

	protected void prepareData() {
	}

	protected void refreshData() {
		// Only marks the page; the reload happens on the next onResume, not now.
		isDataPrepared = false;
	}

	protected boolean isFinishing() {
		// True when detached, when the activity is finishing, or when this fragment is being
		// removed; background results are dropped then.
		return getActivity() == null || getActivity().isFinishing() || isRemoving();
	}

	protected void showToast(int resId) {
		Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
	}

	protected void showToast(String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}

	protected int applyDimension(int dp) {
		// dp to pixels, truncated: 10 dp at density 1.5 gives 15.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
