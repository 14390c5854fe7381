package com.bridevia.classes;

import android.util.Log;

public class Logs {

	public static void add(String tag, Exception e) {
		// String.valueOf keeps the message non-null; the stack trace is logged with it.
		Log.e(tag, String.valueOf(e), e);
	}

	public static void add(String tag, String msg) {
		Log.d(tag, msg);
	}
}
