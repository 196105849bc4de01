/*
 * Stores the install referrer in the app's private preferences file. InstallReferrerReceiver
 * writes it through ValdefenApplication's single shared instance.
 */
package jp.valdefen.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application's settings: the install referrer that Google Play handed over at install.
 */
public class Config {
	private static final String PREFS_NAME = "valdefen_config";
	private static final String KEY_REFERRER = "referrer_at_installed";

	private final SharedPreferences prefs;

	public Config(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getReferrerAtInstalled() {
		return prefs.getString(KEY_REFERRER, "");
	}

	public void setReferrerAtInstalled(String referrer) {
		// apply updates the in-memory value at once, so a read right after this call already sees
		// the new referrer.
		prefs.edit().putString(KEY_REFERRER, referrer).apply();
	}
}
