/*
 * Wraps one shared analytics tracker in static calls. init must run first, because it creates the
 * tracker and caches the app version that every page path carries. trackPageView, dispatch and
 * stopSession then act on that tracker.
 */
package jp.valdefen.tennisglobal;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.valdefen.util.Util;

public class AnalyticsHelper {
    private static GoogleAnalyticsTracker tracker;
	private static final String    uacode = "UA-00000000-0";
	private static final String    	 appid = "jp.valdefen.tennisglobal";

    private static String version;
    private static final String SETTING_KEY_INSTALL_DATE = "install";

	public static void init(Activity ac) {
        tracker = GoogleAnalyticsTracker.getInstance();
        // Starts the session with a dispatch period of 60 * 5 = 300 seconds.
        tracker.startNewSession(uacode, 60 * 5, ac);
        
        version = "";
    	try {
    		version = ac.getPackageManager().getPackageInfo(appid, PackageManager.GET_META_DATA).versionName;
    	} catch(PackageManager.NameNotFoundException e) {}

    	// Custom Var
    	try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ac.getApplicationContext());
            String installDate = pref.getString(SETTING_KEY_INSTALL_DATE, "");
            // An empty stored date marks the first launch. The install hit is sent and flushed at
            // once, then the date is saved, so later launches skip this branch and only reuse the
            // saved date.
            if(installDate.equals("")) {
                // 未インストール
    	    	trackPageView("/install");
    	    	dispatch();
                SimpleDateFormat format = new SimpleDateFormat("yyMMdd", Locale.JAPAN);
                // Six digits, two each for year, month and day.
                installDate = format.format(new Date());
            	pref.edit().putString(SETTING_KEY_INSTALL_DATE, installDate).apply();
            }
            tracker.setCustomVar(1, "installDate", installDate);
    	} catch (Exception e) {}
	}

	public static void SetReferrer(String aReferrer)
	{
		tracker.setReferrer(aReferrer);
	}

	public static void trackPageView(final String p) {
		try {
			// Each path gets the cached version appended; for example "/install" with version 1.2
			// becomes "/install/a/1.2". If the version lookup failed, the path ends in "/a/". A
			// tracker failure is only logged.
			tracker.trackPageView(p + "/a/" + version);
		} catch(Exception e) {
			Util.dLog("Analytics", e.toString());
		}
	}
	public static void dispatch() {
		tracker.dispatch();
	}
	public static void stopSession() {
		tracker.stopSession();
	}
}
