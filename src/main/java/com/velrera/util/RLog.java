/*
 * Static wrappers over android.util.Log that tag each message with either the default tag or a
 * given one.
 */
package com.velrera.util;

import android.util.Log;

public class RLog {

	private static final String TAG = "Bliss";
	/**
	 * Each method logs only when logLevel is below 7, so with the value 10 every call writes
	 * nothing.
	 */
	private static int logLevel = 10;

	public static void e(String message) {
		if (logLevel < 7) {
			Log.e(TAG, message);
		}
	}

	public static void e(String tag, String message) {
		if (logLevel < 7) {
			Log.e(tag, message);
		}
	}

	public static void d(String message) {
		if (logLevel < 7) {
			Log.d(TAG, message);
		}
	}

	public static void d(String tag, String message) {
		if (logLevel < 7) {
			Log.d(tag, message);
		}
	}

	public static void i(String message) {
		if (logLevel < 7) {
			Log.i(TAG, message);
		}
	}

	public static void i(String tag, String message) {
		if (logLevel < 7) {
			Log.i(tag, message);
		}
	}

	public static void w(String message) {
		if (logLevel < 7) {
			Log.w(TAG, message);
		}
	}
}
