package com.zalvalia;

import org.junit.rules.ExternalResource;

import bookserver.BookServer;

/**
 * Runs the server stand-in on the app's server address around a test class:
 * {@code @ClassRule public static BookServerRule server = new BookServerRule();}
 */
public class BookServerRule extends ExternalResource {
	private BookServer server;

	@Override
	protected void before() throws Throwable {
		// Made anew in before(), so get() returns null until the class's first test starts.
		server = new BookServer();
		server.start();
	}

	@Override
	protected void after() {
		server.stop();
	}

	public BookServer get() {
		return server;
	}
}
