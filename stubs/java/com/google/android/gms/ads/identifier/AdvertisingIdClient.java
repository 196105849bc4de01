/*
 * Stand-in for Google Play services (com.google.android.gms.ads.identifier.AdvertisingIdClient): one advertising id per
 * install and the device's limit-ad-tracking setting, kept in SharedPreferences.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
	private static final String PREFS_NAME = "advertising_id_stand_in";

	public static final class Info {
		private final String id;
		private final boolean limitAdTracking;

		Info(String id, boolean limitAdTracking) {
			this.id = id;
			this.limitAdTracking = limitAdTracking;
		}

		public String getId() { return id; }
		public boolean isLimitAdTrackingEnabled() { return limitAdTracking; }
	}

	/**
	 * There is no main-thread check here; the real method throws IllegalStateException when called
	 * on the main thread.
	 */
	public static Info getAdvertisingIdInfo(Context context) throws IOException {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String id = prefs.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("id", id).commit();
		}
		return new Info(id, prefs.getBoolean("limit_ad_tracking", false));
	}

	/** The device's setting, as the player sets it. */
	public static void setLimitAdTrackingEnabled(Context context, boolean enabled) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("limit_ad_tracking", enabled).commit();
	}
}
