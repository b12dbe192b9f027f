package com.zalvalia.fragment;

public class BookshelfFragment extends StatefulFragment {
	@Override
	protected int setContentView() {
		return 0;
	}

	public boolean isEditor() {
		return false;
	}
}
