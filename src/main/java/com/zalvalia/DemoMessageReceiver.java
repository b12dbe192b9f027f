/*
 * Receives MiPush callbacks and keeps the latest message content, registration id, alias, topic
 * and accept-time window in public fields, overwriting them on each callback.
 */
package com.zalvalia;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * PushSDK收到消息
 * */
public class DemoMessageReceiver extends PushMessageReceiver {

	public String mRegId;
	public long mResultCode = -1;
	public String mReason;
	public String mCommand;
	public String mMessage;
	public String mTopic;
	public String mAlias;
	public String mStartTime;
	public String mEndTime;

	@Override
	public void onReceiveMessage(Context context, MiPushMessage message) {
		mMessage = message.getContent();
		// A non-empty topic wins, and the alias is read only when the topic is empty; with both
		// empty, only the content is kept.
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		// Only commands with result code 0 are recorded. Each command stores its first argument,
		// or null when there are none.
		if (message.getResultCode() == 0) {
			String command = message.getCommand();
			List<String> arguments = message.getCommandArguments();
			String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
					.get(0) : null);
			if ("register".equals(command)) {
				mRegId = cmdArg1;
			} else if ("set-alias".equals(command)) {
				mAlias = cmdArg1;
			} else if ("unset-alias".equals(command)) {
				// Unsetting also stores its alias argument, so mAlias holds the last alias
				// touched, not whether one is set.
				mAlias = cmdArg1;
			} else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command)) {
				mTopic = cmdArg1;
			} else if (MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC.equals(command)) {
				mTopic = cmdArg1;
			} else if ("accept-time".equals(command)) {
				// accept-time carries a start and an end; a missing second argument leaves
				// mEndTime null.
				mStartTime = cmdArg1;
				mEndTime = ((arguments != null && arguments.size() > 1) ? arguments
						.get(1) : null);
			}
		}
	}

}
