package com.bridevia.classes;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class StaticClass {

	static String tag = "StaticClass";

	/**
	 * JVM system property with a base address such as http://127.0.0.1:8080; when set, it replaces
	 * the scheme and host of every URL the app requests. Unset, URLs stay as written.
	 */
	public static final String SERVER_PROPERTY = "tracklocation.server";

	/**
	 * Height of the system status bar in pixels, 0 when the system does not say.
	 */
	public static int statusBarHeight = statusBarHeight();

	private static int statusBarHeight() {
		try {
			Resources res = Resources.getSystem();
			int id = res.getIdentifier("status_bar_height", "dimen", "android");
			// getIdentifier returns 0 when the resource is not found.
			return id > 0 ? res.getDimensionPixelSize(id) : 0;
		} catch (Exception e) {
			Logs.add(tag, e);
			return 0;
		}
	}

	/**
	 * The body of a GET request, "" on failure.
	 */
	public static String getHttp(String url) {
		return request(url, null);
	}

	/**
	 * The body of a POST of the form-encoded text, "" on failure.
	 */
	public static String postHttp(String url, String formBody) {
		return request(url, formBody);
	}

	private static String request(String url, String formBody) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(address(url)).openConnection();
			// Ten seconds to connect and ten seconds per read, so a silent server ends in ""
			// instead of a hang.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// A null body means GET; an empty body still POSTs.
			if (formBody != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(formBody.getBytes(StandardCharsets.UTF_8));
				}
			}
			// Every non-200 status gives "", so callers cannot tell an empty body from a failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				// read returns -1 at end of stream.
				while ((n = in.read(buf)) > 0) {
					body.write(buf, 0, n);
				}
				return body.toString("UTF-8");
			}
		} catch (Exception e) {
			Logs.add(tag, e);
			return "";
		} finally {
			// In finally so the connection is released after the early returns and the catch too.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Applies the server setting, and percent-encodes the characters that are not ASCII (the
	 * Chinese text in some queries) as UTF-8.
	 */
	static String address(String url) throws Exception {
		String server = System.getProperty(SERVER_PROPERTY, "");
		if (!server.isEmpty()) {
			URL u = new URL(url);
			url = server.replaceAll("/+$", "") + u.getFile();
		}
		StringBuilder sb = new StringBuilder();
		for (char c : url.toCharArray()) {
			// Only spaces and chars above '~' are escaped, one %XX per UTF-8 byte, so a three-byte
			// char becomes three escapes; '%' and other ASCII stay, so encoded text is not encoded
			// again.
			if (c > 0x7e || c == ' ') {
				for (byte b : String.valueOf(c).getBytes(StandardCharsets.UTF_8)) {
					sb.append(String.format("%%%02X", b & 0xff));
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * True when a network is connected, or when the "network" setting is "1" (set by a long press
	 * on the home screen's network row).
	 */
	public static boolean network(Context context) {
		try {
			// The setting wins even with no network at all.
			if (new SettingHelper(context).getSetting("network").equals("1")) {
				return true;
			}
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			// No active network counts as offline.
			return info != null && info.isConnected();
		} catch (Exception e) {
			Logs.add(tag, e);
			return false;
		}
	}
}
