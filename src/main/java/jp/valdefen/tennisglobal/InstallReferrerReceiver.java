/*
 * Takes the referrer extra of the broadcast, logs it and saves it through the application's shared
 * Config. A broadcast without the extra is logged as null and stores nothing.
 */
package jp.valdefen.tennisglobal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.valdefen.util.Util;

/**
 * Keeps the referrer of Google Play's INSTALL_REFERRER broadcast (e.g. "a=1&p=2&c=4123") in the
 * application's Config.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		Util.dLog("InstallReferrer", "referrer=" + referrer);
		if (referrer != null) {
			((ValdefenApplication) context.getApplicationContext()).getConfig().setReferrerAtInstalled(referrer);
		}
	}
}
