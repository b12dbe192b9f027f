/*
 * Hands push messages to DemoMessageReceiver through onReceive, then reads its m-prefixed fields
 * to see what it recorded. JUnit creates a new test instance for each test, so each test gets a
 * new receiver. Deliveries within a test build on the state left by the earlier ones.
 */
package com.zalvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DemoMessageReceiverTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final DemoMessageReceiver receiver = new DemoMessageReceiver();

	/**
	 * The message goes under the extra key PushMessageReceiver defines, inside an intent with the
	 * receive-message action.
	 */
	private void deliver(Serializable message) {
		receiver.onReceive(context, new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE")
				.putExtra(PushMessageReceiver.KEY_MESSAGE, message));
	}

	private MiPushMessage message(String content, String topic, String alias) {
		MiPushMessage message = new MiPushMessage();
		message.setContent(content);
		message.setTopic(topic);
		message.setAlias(alias);
		return message;
	}

	private MiPushCommandMessage command(long resultCode, String command, String... args) {
		MiPushCommandMessage message = new MiPushCommandMessage();
		message.setResultCode(resultCode);
		message.setCommand(command);
		message.setCommandArguments(Arrays.asList(args));
		return message;
	}

	@Test
	public void messagesKeepTheTopicBeforeTheAlias() {
		// A message with a topic records the content and the topic but no alias.
		deliver(message("新书上架", "news", "reader1"));
		assertEquals("新书上架", receiver.mMessage);
		assertEquals("news", receiver.mTopic);
		assertNull(receiver.mAlias);

		// With an empty topic, the earlier topic news is kept and the alias is recorded instead.
		deliver(message("更新提醒", "", "reader1"));
		assertEquals("更新提醒", receiver.mMessage);
		assertEquals("news", receiver.mTopic);
		assertEquals("reader1", receiver.mAlias);
	}

	@Test
	public void successfulCommandsAreRecordedAndFailedOnesIgnored() {
		// Result code 0 counts as success. The register argument, the subscribed topic and both
		// accept-time bounds are stored.
		deliver(command(0, "register", "reg-1"));
		deliver(command(0, MiPushClient.COMMAND_SUBSCRIBE_TOPIC, "news"));
		deliver(command(0, "accept-time", "08:00", "22:00"));
		// A failing result code leaves the registration id at reg-1 instead of reg-2.
		deliver(command(70000001, "register", "reg-2"));

		assertEquals("reg-1", receiver.mRegId);
		assertEquals("news", receiver.mTopic);
		assertEquals("08:00", receiver.mStartTime);
		assertEquals("22:00", receiver.mEndTime);
	}
}
