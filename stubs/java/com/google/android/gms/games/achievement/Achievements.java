/*
 * Stand-in for Google Play services (com.google.android.gms.games.achievement.Achievements): the achievements service. It
 * keeps which ids the player has unlocked; unlock and load compute from that set and need a
 * connected client (status 4 otherwise).
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Achievements {
	public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

	public interface UpdateAchievementResult {
		String getAchievementId();
		Status getStatus();
	}

	public interface LoadAchievementsResult {
		AchievementBuffer getAchievements();
		Status getStatus();
	}

	private final Set<String> unlocked = new LinkedHashSet<String>();

	public Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent(ACTION_VIEW_ACHIEVEMENTS);
	}

	public void unlock(GoogleApiClient client, String id) {
		unlockImmediate(client, id);
	}

	public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, final String id) {
		final Status status = new Status(client.isConnected() ? Status.SUCCESS : Status.SIGN_IN_REQUIRED);
		if (status.isSuccess()) {
			synchronized (unlocked) { unlocked.add(id); }
		}
		return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult() {
			public String getAchievementId() { return id; }
			public Status getStatus() { return status; }
		});
	}

	public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
		final Status status = new Status(client.isConnected() ? Status.SUCCESS : Status.SIGN_IN_REQUIRED);
		// Lists only the ids unlocked in this run, all as unlocked. The real load returns every
		// achievement of the game, locked ones too.
		final List<Achievement> items = new ArrayList<Achievement>();
		synchronized (unlocked) {
			for (final String id : unlocked) {
				items.add(new Achievement() {
					public String getAchievementId() { return id; }
					public int getState() { return STATE_UNLOCKED; }
				});
			}
		}
		return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
			public AchievementBuffer getAchievements() { return new AchievementBuffer(items); }
			public Status getStatus() { return status; }
		});
	}
}
