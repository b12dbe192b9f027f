package com.zalvalia.fragment;

public class BookStoreFragment extends StatefulFragment {
	@Override
	protected int setContentView() {
		return 0;
	}
}
