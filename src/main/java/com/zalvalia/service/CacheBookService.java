package com.zalvalia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CacheBookService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
