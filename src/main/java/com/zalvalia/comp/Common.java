package com.zalvalia.comp;

/**
 * Settings and small helpers shared by the network calls.
 */
public class Common {
	/**
	 * The book server. The system property zalvalia.server points the app at another one.
	 */
	public static final String SERVER_URL = System.getProperty("zalvalia.server", "http://127.0.0.1:8380/");

	/**
	 * The number of pages already loaded, so callers ask for this plus one.
	 */
	public static int GetPageCount(int count, int pageSize) {
		return (count + pageSize - 1) / pageSize;
	}
}
