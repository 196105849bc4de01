/*
 * init must hand over the shared Config before runDailyPresentChecker runs. The check compares
 * local calendar year and day of year, not elapsed hours.
 */
package jp.valdefen.tennisglobal;

import android.app.Activity;

import java.util.Calendar;

/**
 * Keeps the boot time that the daily present is judged by: the first resume of a calendar day
 * stores the current time.
 */
public class HttpHelper {
	private static Activity activity;
	private static Config config;

	public static void init(Activity ac, Config c) {
		activity = ac;
		config = c;
	}

	public static void runDailyPresentChecker() {
		Calendar last = Calendar.getInstance();
		// A never-stored time reads as 0, the epoch, so the first check always stores the current
		// time.
		last.setTimeInMillis(Long.parseLong(config.getLastBootTime(false)));
		Calendar now = Calendar.getInstance();
		if (last.get(Calendar.YEAR) != now.get(Calendar.YEAR)
				|| last.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
			config.getLastBootTime(true);
		}
	}
}
