/*
 * Holds the activity passed to init in a static field; a later call replaces it.
 */
package jp.valdefen.tennisglobal;

import android.app.Activity;

public class KumaApiHelper {
	private static Activity activity;

	public static void init(Activity ac) {
		activity = ac;
	}
}
