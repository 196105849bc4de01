/*
 * Checks Play Games sign-in through StartActivity. Each sign-in opens a screen the test answers
 * with a result code, and a have_ever_signin mark in the package-named preferences records the
 * outcome. Results reach Unity as NativeReceiver calls with a JSON argument. The tests cover
 * sign-in memory across launches, sign-out and reconnect, achievement display with and without
 * sign-in, and unlock and sync reports.
 */
package jp.valdefen.tennisglobal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.games.achievement.Achievements;
import com.google.example.games.basegameutils.GameHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

public class PlayGamesTest extends AppTestBase {

	/** The sign-in screen that signin() opened answers with resultCode. */
	private static void answerSignIn(StartActivity a, int resultCode) {
		ShadowActivity.IntentForResult screen = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(GameHelper.ACTION_SIGN_IN, screen.intent.getAction());
		// Delivers the answer as if the screen had returned, so the sign-in flow goes on.
		shadowOf(a).receiveResult(screen.intent, resultCode, new Intent());
	}

	private static String signInMark(Activity a) {
		return a.getSharedPreferences(a.getPackageName(), Context.MODE_PRIVATE).getString("have_ever_signin", null);
	}

	private StartActivity signedIn() {
		StartActivity a = launch();
		a.signin();
		answerSignIn(a, Activity.RESULT_OK);
		return a;
	}

	private static String last() {
		// The most recent Unity message.
		return unity().get(unity().size() - 1);
	}

	@Test
	public void signInIsRememberedForTheNextLaunch() throws Exception {
		StartActivity a = launch();
		assertFalse(a.isSignedIn());
		a.signin();
		answerSignIn(a, Activity.RESULT_OK);
		assertTrue(a.isSignedIn());
		assertEquals("true", signInMark(a));
		String sent = last();
		assertTrue(sent.startsWith("NativeReceiver.saveGameServiceInfo("));
		// Strips the call wrapper and keeps the JSON between the first '(' and the final
		// character.
		JSONObject info = new JSONObject(sent.substring(sent.indexOf('(') + 1, sent.length() - 1));
		assertEquals(info.getString("accountId"), info.getString("platformKey"));
		// Destroying and launching again shows that the stored mark signs in with no screen to
		// answer.
		controller.pause().stop().destroy();

		StartActivity next = launch();
		assertTrue(next.isSignedIn());
		next.signout();
		assertFalse(next.isSignedIn());
		assertFalse(next.isConnected());
		next.connect();
		assertTrue(next.isConnected());
	}

	@Test
	public void backingOutOfSignInFails() {
		StartActivity a = launch();
		a.signin();
		answerSignIn(a, Activity.RESULT_CANCELED);
		assertFalse(a.isSignedIn());
		// Backing out stores "false" rather than leaving the mark absent.
		assertEquals("false", signInMark(a));
	}

	@Test
	public void achievementsListShowsSignedInOrAfterSignIn() {
		StartActivity a = launch();
		a.showAchievementsList();
		// Not signed in yet, so the list waits for sign-in, then opens with request code 1000.
		answerSignIn(a, Activity.RESULT_OK);
		ShadowActivity.IntentForResult shown = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Achievements.ACTION_VIEW_ACHIEVEMENTS, shown.intent.getAction());
		assertEquals(1000, shown.requestCode);
		// Already signed in now, so the list opens without a sign-in screen.
		a.signInAndShowAchievement();
		assertEquals(Achievements.ACTION_VIEW_ACHIEVEMENTS, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void unlockReportsTheResult() throws Exception {
		signedIn().unlockAchievement("ach_first_win");
		String sent = last();
		assertTrue(sent.startsWith("NativeReceiver.onAchievementUpdated("));
		JSONObject json = new JSONObject(sent.substring(sent.indexOf('(') + 1, sent.length() - 1));
		assertEquals("ach_first_win", json.getString("achievementId"));
		assertEquals(0, json.getInt("statusCode"));
	}

	@Test
	public void syncUnlocksOnlyWhatTheServiceLacks() {
		StartActivity a = signedIn();
		a.unlockAchievement("sync_a");
		// sync_a was unlocked already, so only the other two are reported.
		a.syncUnlockedAchievements(Arrays.asList("sync_a", "sync_b", "sync_c"));
		assertEquals("NativeReceiver.onAchievementSyncUnlocked({\"achievementIds\":[\"sync_b\",\"sync_c\"]})", last());
		a.syncUnlockedAchievements(Arrays.asList("sync_a", "sync_b"));
		// All were unlocked: an empty array, unlike the empty input below, which sends an empty
		// object.
		assertEquals("NativeReceiver.onAchievementSyncUnlocked({\"achievementIds\":[]})", last());
		a.syncUnlockedAchievements(Collections.<String>emptyList());
		assertEquals("NativeReceiver.onAchievementSyncUnlocked({})", last());
		a.signout();
		// Signed out, the sync also reports an empty object.
		a.syncUnlockedAchievements(Arrays.asList("sync_d"));
		assertEquals("NativeReceiver.onAchievementSyncUnlocked({})", last());
	}
}
