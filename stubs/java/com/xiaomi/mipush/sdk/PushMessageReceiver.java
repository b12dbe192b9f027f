package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * Stand-in for the Mi Push SDK's receiver: hands the message or command result carried in the
 * intent's KEY_MESSAGE extra to the matching callback.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
	public static final String KEY_MESSAGE = "key_message";

	@Override
	public void onReceive(Context context, Intent intent) {
		Serializable message = intent.getSerializableExtra(KEY_MESSAGE);
		if (message instanceof MiPushMessage)
			onReceiveMessage(context, (MiPushMessage) message);
		else if (message instanceof MiPushCommandMessage)
			onCommandResult(context, (MiPushCommandMessage) message);
	}

	public void onReceiveMessage(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}
}
