/* Stand-in for the Facebook SDK (com.facebook.FacebookSdk): initialising is logged. */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
	public static void sdkInitialize(Context context) {
		// Only logs; the real call starts the SDK.
		Log.i("Facebook", "sdkInitialize " + context.getPackageName());
	}
}
