/* Stand-in for Google Play services (com.google.android.gms.games.Games): the achievements and players services. */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;

import java.util.UUID;

public final class Games {
	public static final Achievements Achievements = new Achievements();
	public static final Players Players = new Players();

	public static final class Players {
		/**
		 * Random per run here; the real id is fixed per player.
		 */
		private final String playerId = "player-" + UUID.randomUUID();

		/** The signed-in player's id, null when not connected. */
		public String getCurrentPlayerId(GoogleApiClient client) {
			return client.isConnected() ? playerId : null;
		}
	}
}
