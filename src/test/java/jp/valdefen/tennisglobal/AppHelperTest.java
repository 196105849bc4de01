/*
 * Drives AppHelper and its neighbours through a launched StartActivity under Robolectric. Results
 * are read from shown dialogs, started intents, clipboard, toasts, log tags and process kills.
 * Dialog tests check that a repeat call while a dialog is open shows nothing new, and that either
 * a button or a cancel lets the next call open one. Referrer tests deliver a real broadcast, so
 * the receiver stores the referrer before AppHelper reads it.
 */
package jp.valdefen.tennisglobal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import jp.valdefen.host.GameServerStub;
import jp.valdefen.iab.Purchase;
import jp.valdefen.libs.AssetService;

public class AppHelperTest extends AppTestBase {

	@Test
	public void quitShowsOneDialogAtATime() {
		launch();
		AppHelper.quit();
		// The second quit comes while the first dialog is up, so only one is shown.
		AppHelper.quit();
		idle();
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		AppHelper.quit();
		idle();
		// Cancelling frees the way just as a button does; otherwise the count below would stay at
		// 2.
		dialog().cancel();
		idle();
		AppHelper.quit();
		idle();
		assertEquals(3, ShadowAlertDialog.getShownDialogs().size());
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		// The positive button ends the process and resets the open flag.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertFalse(AppHelper.isQuitDialogOpened);
	}

	@Test
	public void invitationCodeCanBeCopiedAndMailed() {
		StartActivity a = launch();
		AppHelper.ShowInvitationCodeView("Invite", "Your code", "AB12CD");
		AppHelper.ShowInvitationCodeView("Invite", "Your code", "AB12CD");
		idle();
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
		EditText code = (EditText) shadowOf(dialog()).getView();
		assertEquals("AB12CD", code.getText().toString());
		// A null key listener keeps the code field from being edited.
		assertNull(code.getKeyListener());
		// Neutral copies the code to the clipboard and shows the copy toast.
		click(dialog(), DialogInterface.BUTTON_NEUTRAL);
		ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("AB12CD", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(a.getString(R.string.copy_to_clipboard), ShadowToast.getTextOfLatestToast());

		AppHelper.ShowInvitationCodeView("Invite", "Your code", "AB12CD");
		idle();
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		// Positive starts a chooser, and the mail intent itself is its EXTRA_INTENT.
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", mail.getType());
		assertEquals(a.getString(R.string.invite_mail_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("AB12CD"));

		AppHelper.ShowInvitationCodeView("Invite", "Your code", "AB12CD");
		idle();
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		AppHelper.ShowInvitationCodeView("Invite", "Your code", "AB12CD");
		idle();
		dialog().cancel();
		idle();
		AppHelper.ShowInvitationCodeView("Invite", "Your code", "AB12CD");
		idle();
		// Five dialogs: after the copy, mail, negative and cancel runs, each later call could open
		// a new one.
		assertEquals(5, ShadowAlertDialog.getShownDialogs().size());
	}

	@Test
	public void killProcessTellsUnityThenEnds() {
		StartActivity a = launch();
		AppHelper.PrepareKillProcess();
		// PrepareKillProcess first notifies Unity; the activity stays until ProcessKillCommit
		// finishes it and kills the process.
		assertEquals(Collections.singletonList("PlayerStatus.ApplicationTerminate()"), unity());
		AppHelper.ProcessKillCommit();
		assertTrue(a.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	private static void installReferrer(String referrer) {
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
		// Runs the main looper so the receiver has stored the referrer before the test reads it.
		idle();
	}

	@Test
	public void campaignReferrerOpensTheAffiliatePageOnce() {
		StartActivity a = launch();
		// With no referrer stored there is no page to open.
		assertFalse(AppHelper.CheckReferrerSendToAppBrowser());
		installReferrer("a=1&p=2&c=4123");
		assertEquals("a=1&p=2&c=4123", AppHelper.GetInstallReferrerAtInstall());
		assertTrue(AppHelper.CheckReferrerSendToAppBrowser());
		Intent page = shadowOf(a).getNextStartedActivityForResult().intent;
		// The referrer is URL-encoded into the page's query.
		assertEquals("http://s.promo.example/ad/cnt_tennisg.php?referrer=a%3D1%26p%3D2%26c%3D4123", page.getDataString());
		// A second call returns false, so the page opens once.
		assertFalse(AppHelper.CheckReferrerSendToAppBrowser());
		shadowOf(a).receiveResult(page, Activity.RESULT_CANCELED, null);
		// Coming back from the page with RESULT_CANCELED finishes the activity.
		assertTrue(a.isFinishing());
	}

	@Test
	public void otherCampaignsPickTheirPageOrNone() {
		StartActivity a = launch();
		installReferrer("c=7000");
		// Campaign c=7000 has no page, while c=6001 gets the cnt2 page instead of the one above.
		assertFalse(AppHelper.CheckReferrerSendToAppBrowser());
		installReferrer("c=6001");
		assertTrue(AppHelper.CheckReferrerSendToAppBrowser());
		assertTrue(shadowOf(a).getNextStartedActivityForResult().intent.getDataString().contains("/cnt2_tennisg.php?referrer=c%3D6001"));
	}

	@Test
	public void urlsOpenInAViewIntent() {
		StartActivity a = launch();
		AppHelper.OpenURL("https://app.example/news");
		AppHelper.BootBrowserIntent("https://app.example/help");
		// getNextStartedActivity hands back the latest start first, so the help intent comes
		// before the news intent.
		assertEquals("https://app.example/help", shadowOf(a).getNextStartedActivity().getDataString());
		Intent first = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, first.getAction());
		assertEquals("https://app.example/news", first.getDataString());
	}

	@Test
	public void localeIsTheCountry() {
		RuntimeEnvironment.setQualifiers("fr-rFR");
		launch();
		// The answer is the country of the fr-rFR configuration, not its language.
		assertEquals("FR", AppHelper.getLocale());
	}

	@Test
	public void installedPackageCountsUnlessSystem() {
		PackageInfo user = new PackageInfo();
		user.packageName = "com.example.user";
		PackageInfo system = new PackageInfo();
		system.packageName = "com.example.system";
		system.applicationInfo = new ApplicationInfo();
		// FLAG_SYSTEM marks a system app, which checkInstallPackage counts as 0, like an absent
		// package.
		system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(user);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(system);
		launch();
		assertEquals(1, AppHelper.checkInstallPackage("com.example.user"));
		assertEquals(0, AppHelper.checkInstallPackage("com.example.system"));
		assertEquals(0, AppHelper.checkInstallPackage("com.example.absent"));
	}

	@Test
	public void facebookGetsInstallAndAppEvents() {
		launch();
		// The three lines appear under the Facebook log tag once the pause deactivates the app.
		assertTrue(AppHelper.publishInstallToFacebook());
		controller.pause();
		assertTrue(logs("Facebook").containsAll(java.util.Arrays.asList("activateApp jp.valdefen.tennisglobal",
				"event install jp.valdefen.tennisglobal", "deactivateApp jp.valdefen.tennisglobal")));
	}

	@Test
	public void adsRemoverDepositRemovesAds() throws Exception {
		// The stub's address goes into valdefen.server, which NetworkHelper.getHost reads on each
		// call.
		GameServerStub server = new GameServerStub(0, Collections.singleton(AppConsts.ITEM_ID_ADS_REMOVER));
		System.setProperty("valdefen.server", server.url());
		try {
			StartActivity a = launch();
			// 1 before the deposit and 0 after it, once a valid status has set the ad flag.
			assertEquals(1, AppHelper.isAdsRemoved());
			ValdefenDepositHelper deposit = new ValdefenDepositHelper(a);
			final String[] payload = {null};
			deposit.prepareDepositAsync(AppConsts.ITEM_ID_ADS_REMOVER, r -> payload[0] = r.getPayload());
			waitFor(() -> payload[0] != null);
			JSONObject json = new JSONObject().put("orderId", "GPA.9").put("productId", AppConsts.ITEM_ID_ADS_REMOVER)
					.put("purchaseToken", "t9").put("developerPayload", payload[0]);
			final boolean[] done = {false};
			// An empty signature is enough here; the listener records whether the status was
			// valid.
			deposit.postDepositAsync(new Purchase("inapp", json.toString(), ""), r -> done[0] = r.isValidStatusCode());
			waitFor(() -> done[0]);
			assertEquals(0, AppHelper.isAdsRemoved());
		} finally {
			server.stop();
			System.clearProperty("valdefen.server");
		}
	}

	@Test
	public void showListStartsTheAssetService() {
		launch();
		AppHelper.showList("start");
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("start", started.getStringExtra("asset"));
		// An empty intent, an intent with another asset and a null intent leave one AssetService
		// log line between them; the intent showList started adds the second.
		Robolectric.buildIntentService(AssetService.class, new Intent()).create().handleIntent();
		Robolectric.buildIntentService(AssetService.class, new Intent().putExtra("asset", "other")).create().handleIntent();
		Robolectric.buildIntentService(AssetService.class, null).create().handleIntent();
		assertEquals(1, logs("AssetService").size());
		Robolectric.buildIntentService(AssetService.class, started).create().handleIntent();
		assertEquals(2, logs("AssetService").size());
	}

	@Test
	public void productNamesOfBothPackages() {
		StartActivity a = launch();
		assertEquals("50 Discount Jewels", AppConsts.getProductNameById(AppConsts.ITEM_ID_D_JEWEL50, a));
		// An unknown id, and the ads remover of the second package, both map to an empty name.
		assertEquals("", AppConsts.getProductNameById("jp.valdefen.tennisglobal.unknown", a));
		assertEquals("125 Bonus Jewels B", jp.valdefen.tennis.AppConsts.getProductNameById(jp.valdefen.tennis.AppConsts.ITEM_ID_DB2_JEWEL125, a));
		assertEquals("", jp.valdefen.tennis.AppConsts.getProductNameById(jp.valdefen.tennis.AppConsts.ITEM_ID_ADS_REMOVER, a));
	}
}
