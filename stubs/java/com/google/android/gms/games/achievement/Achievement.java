/* Stand-in for Google Play services (com.google.android.gms.games.achievement): one achievement and its state. */
package com.google.android.gms.games.achievement;

public interface Achievement {
	int STATE_UNLOCKED = 0;

	String getAchievementId();

	int getState();
}
