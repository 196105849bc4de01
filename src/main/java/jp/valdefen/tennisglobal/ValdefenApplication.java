/*
 * Creates the application-wide Config on first request. The synchronized getter keeps two threads
 * from creating separate instances.
 */
package jp.valdefen.tennisglobal;

import android.app.Application;

import jp.valdefen.config.Config;

public class ValdefenApplication extends Application {
	private Config config;

	public synchronized Config getConfig() {
		if (config == null) {
			config = new Config(this);
		}
		return config;
	}
}
