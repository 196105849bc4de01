/*
 * Checks what StartActivity does across its lifecycle under Robolectric, from the setup done on
 * create through deep links, menus, input, wake lock, unlock, boot time and the cheat-app check.
 * Lifecycle steps go through the controller field. Results are read from views, SharedPreferences,
 * Robolectric shadows and the unity() and logs() lists.
 */
package jp.valdefen.tennisglobal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;

import java.util.Collections;

import com.unity3d.player.UnityPlayer;

public class StartActivityTest extends AppTestBase {

	/**
	 * The Robolectric application, used for preferences and the package manager outside the
	 * activity.
	 */
	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void launchShowsUnityViewAndSplashAndSetsUpHelpers() {
		StartActivity a = launch();
		FrameLayout unityLayout = a.findViewById(R.id.UnityLayout);
		// The UnityPlayer view must be UnityLayout's first child.
		assertTrue(unityLayout.getChildAt(0) instanceof UnityPlayer);
		assertEquals(View.VISIBLE, a.findViewById(R.id.splashView).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.text_purchase_status).getVisibility());
		// Launch points AppHelper at this activity and NetworkHelper at the server_host string.
		assertSame(a, AppHelper.activity);
		assertEquals(a.getString(R.string.server_host), NetworkHelper.getHost());
		// In the analytics stub only startNewSession logs "session", and dispatch and stopSession
		// also log. So this check puts the session start before either of them.
		assertTrue(logs("GoogleAnalytics").get(0).startsWith("session"));
		assertNotEquals("0", AppHelper.getApplicationBootTime());
		assertFalse(a.isFinishing());
	}

	@Test
	public void removeSplashViewEmptiesTheSplash() {
		StartActivity a = launch();
		a.RemoveSplashView();
		// The splash children are removed, not just hidden.
		assertEquals(0, ((LinearLayout) a.findViewById(R.id.splashLayout)).getChildCount());
	}

	@Test
	public void setProgressBarShowsAndHides() {
		StartActivity a = launch();
		a.setProgressBar(true);
		idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.textView1).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.progressBar1).getVisibility());
		a.setProgressBar(false);
		idle();
		assertEquals(View.GONE, a.findViewById(R.id.textView1).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.progressBar1).getVisibility());
	}

	/**
	 * Reads the preferences file named after the package, where allowed deep-link values are
	 * expected; it gives null when the key is absent.
	 */
	private static String playerPref(String key) {
		return app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE).getString(key, null);
	}

	private static Intent view(String uri) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	}

	@Test
	public void deepLinkStoresAllowedKeyOnCreate() {
		// k names the key and v its value, so this link stores lt = 5 while the activity is
		// created.
		launch(view("gameapp://x.app.example/?k=lt&v=5"));
		assertEquals("5", playerPref("lt"));
	}

	@Test
	public void deepLinkStoresOnResumeAndIgnoresWhatIsNotAllowed() {
		StartActivity a = launch();
		// Each of these is refused in turn: a key that is not allowed, the http scheme, another
		// host, and an empty value.
		String[] refused = {"gameapp://x.app.example/?k=zz&v=1", "http://x.app.example/?k=lt&v=2",
				"gameapp://other.test/?k=lt&v=3", "gameapp://x.app.example/?k=lt&v="};
		for (String uri : refused) {
			// Pause, new intent, then resume hands each link to the already running activity.
			controller.pause().newIntent(view(uri)).resume();
		}
		assertNull(playerPref("lt"));
		assertNull(playerPref("zz"));
		controller.pause().newIntent(view("gameapp://x.app.example/?k=lt&v=7")).resume();
		assertEquals("7", playerPref("lt"));
	}

	@Test
	public void optionsMenuQuitsOutsideShopMode() {
		StartActivity a = launch();
		RoboMenu menu = new RoboMenu(a);
		// One item is made; onPrepareOptionsMenu then sets its title according to shop mode.
		a.onCreateOptionsMenu(menu);
		assertEquals(1, menu.size());
		AppHelper.setShopMode(true);
		a.onPrepareOptionsMenu(menu);
		assertEquals(a.getString(R.string.menu_purchased_history), menu.getItem(0).getTitle());
		// In shop mode the item is the purchase history, and selecting it must not terminate the
		// app.
		a.onOptionsItemSelected(menu.getItem(0));
		assertFalse(unity().contains("PlayerStatus.ApplicationTerminate()"));
		AppHelper.setShopMode(false);
		a.onPrepareOptionsMenu(menu);
		assertEquals(a.getString(R.string.menu_quit_app), menu.getItem(0).getTitle());
		// Outside shop mode the same item quits the app through Unity.
		a.onOptionsItemSelected(menu.getItem(0));
		assertTrue(unity().contains("PlayerStatus.ApplicationTerminate()"));
	}

	@Test
	public void inputGoesToUnityAndHeldMenuIsConsumed() throws Exception {
		StartActivity a = launch();
		// Back down and back up must reach UnityPlayer as key code 4, which is KEYCODE_BACK.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		long t = SystemClock.uptimeMillis();
		MotionEvent touch = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
		assertTrue(a.onTouchEvent(touch));
		// The same down event, marked as joystick input, takes the generic-motion path. Both
		// events must reach injectEvent, hence the count of 2.
		touch.setSource(InputDevice.SOURCE_JOYSTICK);
		assertTrue(a.onGenericMotionEvent(touch));
		assertTrue(logs("UnityPlayer").containsAll(java.util.Arrays.asList("onKeyDown 4", "onKeyUp 4")));
		assertEquals(2, logs("UnityPlayer").stream().filter(m -> m.startsWith("injectEvent")).count());

		KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		// MENU must be held. The first two downs are not consumed, and a down after sleeping 250
		// ms is consumed. onKeyUp restarts the hold, so the next down is not consumed again.
		assertFalse(a.onKeyDown(KeyEvent.KEYCODE_MENU, menu));
		assertFalse(a.onKeyDown(KeyEvent.KEYCODE_MENU, menu));
		Thread.sleep(250);
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_MENU, menu));
		a.onKeyUp(KeyEvent.KEYCODE_MENU, menu);
		assertFalse(a.onKeyDown(KeyEvent.KEYCODE_MENU, menu));
		a.onKeyUp(KeyEvent.KEYCODE_MENU, menu);
	}

	@Test
	public void wakeLockFollowsScreenLockModeAcrossRestarts() {
		launch();
		// Launch holds a wake lock, and setting screen lock mode to "true" releases it.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		AppHelper.setScreenLockMode("true");
		assertFalse(lock.isHeld());
		assertEquals("true", AppHelper.getScreenLockMode());
		// The mode outlives destroy: the next launch reads "true" back and leaves its new lock
		// unheld.
		controller.pause().stop().destroy();

		launch();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals("true", AppHelper.getScreenLockMode());
		AppHelper.setScreenLockMode("false");
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Pausing releases the lock even when the mode allows it.
		controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void unlockAfterPauseRestoresMusicOnce() {
		StartActivity a = launch();
		controller.pause();
		// The keyguard reports locked when the activity resumes.
		shadowOf((KeyguardManager) a.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		controller.resume();
		// Two unlock broadcasts must restore the music only once.
		a.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		a.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		assertEquals(Collections.frequency(unity(), "SoundManager.RestoreBgmFromNative()"), 1);
	}

	@Test
	public void firstResumeOfADayKeepsTheBootTime() {
		// Stores a last boot time of one day ago in tennis_config before launch.
		long yesterday = System.currentTimeMillis() - 24L * 3600 * 1000;
		app().getSharedPreferences("tennis_config", Context.MODE_PRIVATE).edit().putLong("last_boot_time", yesterday).commit();
		launch();
		long boot = Long.parseLong(AppHelper.getApplicationBootTime());
		// Launch records a new boot time within the last minute, and a later resume keeps it.
		assertTrue(System.currentTimeMillis() - boot < 60000);
		controller.pause().resume();
		assertEquals(boot, Long.parseLong(AppHelper.getApplicationBootTime()));
	}

	@Test
	public void installedCheatAppEndsTheApp() {
		PackageInfo cheat = new PackageInfo();
		// The package is installed before launch so that the check at start finds it.
		cheat.packageName = "org.sbtools.gamehack";
		shadowOf(app().getPackageManager()).installPackage(cheat);
		StartActivity a = launch();
		// Detection must both finish the activity and kill the app's own process.
		assertTrue(a.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void noCheatAppRunsOn() {
		// The same launch with no such package installed.
		StartActivity a = launch();
		assertFalse(a.isFinishing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}
}
