/*
 * getHost reads the system property on every call, so setting or clearing it takes effect at once.
 * init must run first, because the fallback reads the activity's resources.
 */
package jp.valdefen.tennisglobal;

import android.app.Activity;

/**
 * The game server's address: the string resource server_host, which a run may override with the
 * system property valdefen.server.
 */
public class NetworkHelper {
	private static Activity activity;

	public static void init(Activity ac) {
		activity = ac;
	}

	public static String getHost() {
		return System.getProperty("valdefen.server", activity.getString(R.string.server_host));
	}
}
