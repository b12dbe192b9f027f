package com.xiaomi.mipush.sdk;

/**
 * Stand-in for the Mi Push SDK's client: only the command names.
 */
public class MiPushClient {
	public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
	public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscibe-topic";
}
