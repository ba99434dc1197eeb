package com.dordavo.voice.util;

import android.util.Log;

/**
 * The app's log: everything goes to android.util.Log.
 */
public class OutLog {
	private static final String TAG = "voice";

	public static void e(String msg) {
		// String.valueOf makes a null message log as "null" instead of throwing.
		Log.e(TAG, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	/**
	 * Logs msg under the given tag.
	 */
	public static void write(String tag, String msg) {
		// Uses the caller's tag and INFO level, unlike e and d.
		Log.i(tag, String.valueOf(msg));
	}
}
