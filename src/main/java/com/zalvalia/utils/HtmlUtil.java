package com.zalvalia.utils;

import org.jsoup.Jsoup;

public class HtmlUtil {

	/**
	 * The text of an HTML fragment without its tags; "" for null.
	 */
	public static String getTextFromHtml(String html) {
		// Jsoup's text() also collapses whitespace, so line breaks in the fragment do not survive.
		return html == null ? "" : Jsoup.parse(html).text();
	}
}
