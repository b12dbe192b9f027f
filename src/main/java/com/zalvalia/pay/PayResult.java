package com.zalvalia.pay;

/**
 * The Alipay answer "resultStatus={..};memo={..};result={..}".
 */
public class PayResult {

	private String resultStatus;
	private String memo;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null || rawResult.isEmpty()) {
			// Null or empty input leaves all three fields null, and toString then prints "null"
			// inside each pair of braces.
			return;
		}
		resultStatus = value(rawResult, "resultStatus");
		memo = value(rawResult, "memo");
		result = value(rawResult, "result");
	}

	/**
	 * The text between key={ and the "}" that ends this field; result may itself hold braces.
	 */
	private static String value(String raw, String key) {
		int start = raw.indexOf(key + "={");
		if (start < 0) {
			return null;
		}
		// Skips the key and "={", so for "memo" the value starts 6 characters after the match.
		start += key.length() + 2;
		// Ending at "};" rather than "}" keeps inner braces in the value. The last field has no
		// ";" after it, so it ends at the final "}". For example, result={a{b}c} gives a{b}c.
		int end = raw.indexOf("};", start);
		if (end < 0) {
			end = raw.lastIndexOf('}');
		}
		return end < start ? null : raw.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
