package com.zalvalia;

public class LoginActivity extends StatefulActivity {
	public void goToLogin(String phone, boolean isLogin, int step) {
	}
}
