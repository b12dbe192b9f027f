package com.zalvalia;

import com.zalvalia.widget.SelectPickDialog;

public class UserInfoActivity extends StatefulActivity implements SelectPickDialog.SelectPick {
	@Override
	public void selectPick() {
	}

	@Override
	public void camera() {
	}
}
