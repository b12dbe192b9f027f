package com.zalvalia.comp;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zalvalia.entities.ZheStatus;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Settings and small helpers shared by the network calls.
 */
public class Common {
	/**
	 * The book server. The system property zalvalia.server points the app at another one.
	 */
	public static final String SERVER_URL = System.getProperty("zalvalia.server", "http://127.0.0.1:8380/");

	/**
	 * Gson is thread-safe, so one instance serves every call.
	 */
	public static final Gson GSON = new Gson();

	/**
	 * The number of pages already loaded, so callers ask for this plus one.
	 */
	public static int GetPageCount(int count, int pageSize) {
		// Rounds up: 45 items at 20 a page give 3, and 0 gives 0.
		return (count + pageSize - 1) / pageSize;
	}

	public static Object request(Type type, String action, Object... params) {
		// The cast picks the body overload; a bare null would not resolve to it.
		return request(type, (byte[]) null, action, params);
	}

	/**
	 * Calls the server's action with the name/value pairs as a form, or in the query when a body
	 * is posted. Answers a ZheStatus when the server sends a status, else the reply read as type;
	 * null when the network or the reply fails.
	 */
	public static Object request(Type type, byte[] body, String action, Object... params) {
		try {
			StringBuilder form = new StringBuilder();
			// Params run in name/value pairs; an odd count makes params[i + 1] throw, which ends
			// as null.
			for (int i = 0; i < params.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(params[i]).append('=')
						.append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
			}
			String url = SERVER_URL + action;
			if (body == null) {
				// Without a body the form itself is posted, empty when there are no params.
				body = form.toString().getBytes("UTF-8");
			} else {
				url += "?" + form;
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Output on means the request is always a POST.
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			Reader in = new InputStreamReader(conn.getInputStream(), "UTF-8");
			JsonElement json = JsonParser.parseReader(in);
			in.close();
			conn.disconnect();
			// The status check comes first, so any reply with errStatus is a ZheStatus whatever
			// type was asked for.
			if (json.isJsonObject() && json.getAsJsonObject().has("errStatus")) {
				return GSON.fromJson(json, ZheStatus.class);
			}
			return GSON.fromJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
