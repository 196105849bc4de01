/*
 * Wraps android.util.Log. A null message is written as the text "null" through String.valueOf, so
 * callers may pass null for either argument.
 */
package jp.valdefen.util;

import android.util.Log;

/**
 * Debug and error logging. A null tag logs under DEFAULT_TAG.
 */
public class Util {
	private static final String DEFAULT_TAG = "valdefen";

	public static void dLog(String tag, String msg) {
		Log.d(tag == null ? DEFAULT_TAG : tag, String.valueOf(msg));
	}

	public static void eLog(String tag, String msg) {
		Log.e(tag == null ? DEFAULT_TAG : tag, String.valueOf(msg));
	}
}
