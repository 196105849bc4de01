/*
 * Checks that sending the advertising id posts the expected form fields to a local MockWebServer,
 * stores the user id and schedule only after a successful reply, and skips repeat sends. It also
 * checks that calls without a build mode, or with DEFAULT, are refused. The last test checks that
 * page tracking records the install once and dispatches queued pages on pause or on demand.
 */
package jp.valdefen.tennisglobal;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import jp.valdefen.adid.AdidHelper;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class AdidAnalyticsTest extends AppTestBase {

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Sends for uid and waits until the server saw the request. */
	private static RecordedRequest send(MockWebServer server, String uid, boolean debug) throws Exception {
		AppHelper.sendAdidWithUid(uid, debug);
		// Waits up to five seconds for the background request; the server keeps the body that was
		// sent.
		return server.takeRequest(5, TimeUnit.SECONDS);
	}

	@Test
	public void adidIsPostedThenScheduled() throws Exception {
		MockWebServer server = new MockWebServer();
		server.start();
		// The request reaches the mock server through this property; finally clears it so other
		// tests are unaffected.
		System.setProperty("adid.send_url", server.url("/advt/newadid").toString());
		try {
			Context app = launch().getApplicationContext();
			String adid = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
			// One queued 200 reply; the later repeat send must not consume another.
			server.enqueue(new MockResponse().setResponseCode(200));
			String body = send(server, "u1", true).getBody().readUtf8();
			for (String field : Arrays.asList("bundleid=jp.valdefen.tennisglobal", "uid=u1", "os=Android",
					"adid=" + adid, "optout=1", "debug=1", "ts=")) {
				assertTrue(body, body.contains(field));
			}
			// The user id is stored after the reply on another thread, so the test polls instead
			// of asserting at once.
			waitFor(() -> "u1".equals(prefs().getString("VALDEFEN_ADID_USER_ID", null)));
			assertTrue(Arrays.asList(3, 9, 15, 21).contains(prefs().getInt("VALDEFEN_ADID_BASE_HOUR", -1)));
			assertTrue(prefs().getLong("VALDEFEN_ADID_NEXT_SEND_TIME", 0) > System.currentTimeMillis());

			// Same uid right after a successful send: the stored next send time lies ahead, so no
			// second request arrives within the 200 ms pause.
			AppHelper.sendAdidWithUid("u1", true);
			Thread.sleep(200);
			assertEquals(1, server.getRequestCount());

			AdvertisingIdClient.setLimitAdTrackingEnabled(app, true);
			// A 500 reply: the body carries optout=2 now that tracking is limited and no debug
			// field, and the stored user id stays u1.
			server.enqueue(new MockResponse().setResponseCode(500));
			body = send(server, "u2", false).getBody().readUtf8();
			assertTrue(body.contains("optout=2"));
			assertFalse(body.contains("debug"));
			Thread.sleep(200);
			assertEquals("u1", prefs().getString("VALDEFEN_ADID_USER_ID", null));
		} finally {
			server.shutdown();
			System.clearProperty("adid.send_url");
		}
	}

	@Test
	public void sendingWithoutABuildModeThrows() {
		launch();
		try {
			AdidHelper.sendAdidWithUid(RuntimeEnvironment.getApplication(), "u");
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			AdidHelper.sendAdidWithUid(RuntimeEnvironment.getApplication(), "u", AdidHelper.BuildMode.DEFAULT);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	private static long dispatched(String hit) {
		// Counts lines under the GoogleAnalytics log tag that begin with dispatch and contain the
		// hit text.
		return logs("GoogleAnalytics").stream().filter(m -> m.startsWith("dispatch") && m.contains(hit)).count();
	}

	@Test
	public void analyticsTracksInstallOnceAndPages() {
		launch();
		String installDate = prefs().getString("install", "");
		assertTrue(installDate.matches("\\d{6}"));
		// The trailing space makes the match end at the path.
		assertEquals(1, dispatched("pageview /install/a/1.0 "));
		controller.pause().stop().destroy();

		launch();
		// A second launch must not send the install page again.
		assertEquals(1, dispatched("pageview /install/a/1.0"));
		AnalyticsHelper.SetReferrer("c=4123");
		AnalyticsHelper.trackPageView("/title");
		// Tracked pages wait in a queue until the pause dispatches them, with the install date as
		// custom variable 1 and the referrer set above.
		assertEquals(0, dispatched("/title"));
		controller.pause();
		assertEquals(1, dispatched("pageview /title/a/1.0 vars={1=installDate=" + installDate + "} referrer=c=4123"));
		AnalyticsHelper.trackPageView("/shop");
		// dispatch sends the queue at once, without a pause.
		AnalyticsHelper.dispatch();
		assertEquals(1, dispatched("pageview /shop/a/1.0"));
		AnalyticsHelper.stopSession();
		assertTrue(logs("GoogleAnalytics").contains("stopSession UA-00000000-0"));
	}
}
