/*
 * Writes to the Android log under the one tag "sk", at info, error or debug level.
 */
package com.sk.util;

import android.util.Log;

public class Logger {
	private static final String TAG = "sk";

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}

	public static void log(String msg) {
		Log.d(TAG, msg);
	}
}
