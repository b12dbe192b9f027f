package com.zalvalia;

public class RechargeActivity extends StatefulActivity {
	public void goToRechargeSuccess() {
	}
}
