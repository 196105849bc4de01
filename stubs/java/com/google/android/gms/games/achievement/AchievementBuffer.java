/* Stand-in for Google Play services (com.google.android.gms.games.achievement): the achievements a load returned. */
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

public class AchievementBuffer {
	private List<Achievement> items;

	AchievementBuffer(List<Achievement> items) {
		this.items = new ArrayList<Achievement>(items);
	}

	public int getCount() { return items.size(); }

	public Achievement get(int i) { return items.get(i); }

	public void close() { items = new ArrayList<Achievement>(); }
}
