package com.zalvalia.fragment;

public class SearchFragment extends StatefulFragment {
	@Override
	protected int setContentView() {
		return 0;
	}

	public boolean isBack() {
		return false;
	}
}
