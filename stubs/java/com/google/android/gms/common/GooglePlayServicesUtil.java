/* Stand-in for Google Play services (com.google.android.gms.common): Play services are present on this stand-in device. */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		// Always SUCCESS here, unlike the real check, which can report Play services as missing or
		// out of date.
		return ConnectionResult.SUCCESS;
	}
}
