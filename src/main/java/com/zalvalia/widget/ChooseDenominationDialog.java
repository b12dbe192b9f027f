package com.zalvalia.widget;

import android.app.Dialog;
import android.content.Context;

public class ChooseDenominationDialog extends Dialog {
	public interface ChooseDenomination {
		void goToRecharge(int type, int money);
	}

	public ChooseDenominationDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setType(int type) {
	}
}
