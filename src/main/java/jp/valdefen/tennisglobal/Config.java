/*
 * Reads and writes the game's screen lock flag, ad flag and last boot time in its own private
 * preferences file. Each setter uses apply, so later reads see the value at once while the disk
 * write finishes in the background.
 */
package jp.valdefen.tennisglobal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Game settings kept in SharedPreferences.
 */
public class Config {
	private static final String PREFS_NAME = "tennis_config";
	private static final String KEY_SCREEN_LOCK_MODE = "screen_lock_mode";
	private static final String KEY_ENABLE_AD_VIEW = "enable_ad_view";
	private static final String KEY_LAST_BOOT_TIME = "last_boot_time";

	private final SharedPreferences prefs;

	public Config(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public boolean getScreenLockMode() {
		return prefs.getBoolean(KEY_SCREEN_LOCK_MODE, false);
	}

	public void setScreenLockMode(boolean mode) {
		prefs.edit().putBoolean(KEY_SCREEN_LOCK_MODE, mode).apply();
	}

	/** True once the ads remover is deposited; AppHelper.isAdsRemoved then answers 0. */
	public boolean getEnableAdView() {
		return prefs.getBoolean(KEY_ENABLE_AD_VIEW, false);
	}

	public void setEnableAdView(boolean adsRemoved) {
		prefs.edit().putBoolean(KEY_ENABLE_AD_VIEW, adsRemoved).apply();
	}

	/**
	 * @param update true stores the current time as the boot time first
	 * @return the stored boot time in milliseconds, "0" if none was stored
	 */
	public String getLastBootTime(boolean update) {
		// Reading and updating share one call, so HttpHelper passes true only when it sees a new
		// day.
		if (update) {
			prefs.edit().putLong(KEY_LAST_BOOT_TIME, System.currentTimeMillis()).apply();
		}
		// The time goes back as a decimal string, which HttpHelper parses with Long.parseLong.
		return Long.toString(prefs.getLong(KEY_LAST_BOOT_TIME, 0));
	}
}
