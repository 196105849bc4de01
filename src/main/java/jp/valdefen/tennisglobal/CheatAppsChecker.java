/*
 * Goes through the resource list of package names in order. At the first one AppHelper reports as
 * installed, it logs the name and ends the process through AppHelper.
 */
package jp.valdefen.tennisglobal;

import android.app.Activity;

import jp.valdefen.util.Util;

/**
 * Ends the app when a package named in R.array.cheat_apps is installed.
 */
public class CheatAppsChecker {
	public static void init(Activity ac) {
		for (String name : ac.getResources().getStringArray(R.array.cheat_apps)) {
			if (AppHelper.checkInstallPackage(name) == 1) {
				Util.eLog("CheatAppsChecker", "installed: " + name);
				AppHelper.ProcessKillCommit();
				return;
			}
		}
	}
}
