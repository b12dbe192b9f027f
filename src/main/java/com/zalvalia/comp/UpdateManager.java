package com.zalvalia.comp;

import android.content.Context;

public class UpdateManager {
	public UpdateManager(Context context) {
	}

	public void CheckVesion(boolean isToast) {
	}
}
