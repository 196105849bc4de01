/*
 * Drives the app's purchase and restore flows end to end against a GameServerStub on loopback.
 * Before each test a new server is started, its address is put in the "valdefen.server" system
 * property, IabHelper's account is reset and StartActivity is launched. After each test the server
 * stops and the property is cleared. Each test starts a run with InAppBillingHelper.purchase or
 * restoreInventory and answers the dialog. It then checks the dialog text, the server's credit
 * count, the app's undeposited list and the strings in unity(), where every run is expected to end
 * with DONE whatever its outcome.
 */
package jp.valdefen.tennisglobal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import jp.valdefen.host.GameServerStub;
import jp.valdefen.iab.IabHelper;
import jp.valdefen.iab.Purchase;

public class PurchaseTest extends AppTestBase {
	/**
	 * The bare completion call. Its count in unity() is the number of runs that have ended, e.g.
	 * two after the cancel and the terms link in cancelAndTermsLinkEndTheRun.
	 */
	private static final String DONE = "NativeReceiver.OnCompletePurchase()";
	private GameServerStub server;
	private StartActivity a;

	@Before
	public void startServerAndApp() throws Exception {
		Set<String> catalog = new HashSet<String>(Arrays.asList(AppConsts.itemCodeId));
		// Leaving this id out of the catalog makes /deposit/prepare answer 403 for it, which
		// prepareRefusedShowsTheResultsError relies on.
		catalog.remove(AppConsts.ITEM_ID_DB2_JEWEL360);
		// Port 0 lets the system choose a free port; url() reports the one actually bound.
		server = new GameServerStub(0, catalog);
		System.setProperty("valdefen.server", server.url());
		IabHelper.resetAccount();
		a = launch();
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("valdefen.server");
	}

	/**
	 * Gets a payload the server really issued for this item, through the app's own
	 * prepareDepositAsync, so a purchase built with it passes the server's payload-to-item check.
	 * The one-element array lets the lambda store the result, and waitFor holds until it is
	 * non-null.
	 */
	private String payloadFor(String item) {
		final String[] payload = {null};
		new ValdefenDepositHelper(a).prepareDepositAsync(item, r -> payload[0] = r.getPayload());
		waitFor(() -> payload[0] != null);
		return payload[0];
	}

	/**
	 * Builds a store purchase from JSON with the token "t-" plus the order id. developerPayload is
	 * left out when payload is null, unlike "", which is written as an empty field; e.g.
	 * purchase("GPA.6", JEWEL5, null) has no payload at all.
	 */
	private static Purchase purchase(String order, String sku, String payload) throws Exception {
		JSONObject json = new JSONObject().put("orderId", order).put("productId", sku).put("purchaseToken", "t-" + order);
		if (payload != null) json.put("developerPayload", payload);
		return new Purchase("inapp", json.toString(), "");
	}

	/** The game names the product; the player continues on the terms dialog; the store's screen answers OK. */
	private void buyUntilStore(String item) {
		InAppBillingHelper.purchase(item);
		idle();
		// The terms dialog must name the product by its display name, not by its id.
		assertTrue(message(dialog()).contains(AppConsts.getProductNameById(item, a)));
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		// The store screen is started for a result, possibly after other queued work, so this
		// polls until it is there.
		waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		Intent store = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(IabHelper.ACTION_PURCHASE, store.getAction());
		// The answer is RESULT_OK with an empty intent either way. Tests that expect payment call
		// IabHelper.payNextPurchase first, and unpaidPurchaseShowsTheErrorAndEndsTheRun does not.
		shadowOf(a).receiveResult(store, Activity.RESULT_OK, new Intent());
	}

	/**
	 * Counts the purchases the app still holds as not deposited, using a fresh helper for each
	 * call.
	 */
	private int undeposited() {
		return new ValdefenDepositHelper(a).getUndepositedPurchase().size();
	}

	@Test
	public void buyingAnItemCreditsItThroughTheServer() {
		IabHelper.payNextPurchase();
		buyUntilStore(AppConsts.ITEM_ID_JEWEL50);
		waitFor(() -> unity().contains(DONE));
		// Exactly two messages are expected, with the item-specific call before the bare DONE.
		assertEquals(Arrays.asList("NativeReceiver.OnCompletePurchase(" + AppConsts.ITEM_ID_JEWEL50 + ")", DONE), unity());
		assertEquals(a.getString(R.string.notification_purchase_item, "50 Jewels"), message(dialog()));
		// One credit on the server proves that the issued payload matched the item and that the
		// order was new.
		assertEquals(1, server.creditsOf(AppConsts.ITEM_ID_JEWEL50));
		assertEquals(0, undeposited());
		// A second purchase still opens its terms dialog, so the finished run left nothing
		// blocking the next one.
		InAppBillingHelper.purchase(AppConsts.ITEM_ID_JEWEL5);
		idle();
		assertTrue(message(dialog()).contains("5 Jewels"));
	}

	@Test
	public void cancelAndTermsLinkEndTheRun() {
		InAppBillingHelper.purchase(AppConsts.ITEM_ID_JEWEL5);
		idle();
		// Declining ends the run at once, with only DONE and no store screen.
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList(DONE), unity());
		InAppBillingHelper.purchase(AppConsts.ITEM_ID_JEWEL5);
		idle();
		// The neutral button opens the terms URL and also ends the run, which gives a second DONE.
		click(dialog(), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(a.getString(R.string.url_terms), shadowOf(a).getNextStartedActivity().getDataString());
		assertEquals(Arrays.asList(DONE, DONE), unity());
	}

	@Test
	public void unpaidPurchaseShowsTheErrorAndEndsTheRun() {
		// There is no payNextPurchase here, so the store's OK carries no payment.
		buyUntilStore(AppConsts.ITEM_ID_JEWEL25);
		idle();
		assertEquals(a.getString(R.string.network_purchase_error), message(dialog()));
		assertEquals(Arrays.asList(DONE), unity());
		assertEquals(0, server.creditsOf(AppConsts.ITEM_ID_JEWEL25));
	}

	@Test
	public void prepareRefusedShowsTheResultsError() {
		InAppBillingHelper.purchase(AppConsts.ITEM_ID_DB2_JEWEL360);
		idle();
		// Continuing makes the app ask the server to prepare, and the stub refuses this item with
		// 403.
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> unity().contains(DONE));
		assertEquals(a.getString(R.string.network_purchase_error), message(dialog()));
		// The store screen must never open when prepare fails.
		assertNull(shadowOf(a).peekNextStartedActivityForResult());
	}

	@Test
	public void refusedDepositIsRetriedThenReportedAndKept() throws Exception {
		// This payload was never issued, so every post to /deposit/post gets status 3.
		IabHelper.addOwnedPurchase(purchase("GPA.1", AppConsts.ITEM_ID_JEWEL5, "not-issued"));
		a.restoreInventory(false);
		idle();
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> unity().contains(DONE));
		assertEquals(a.getString(R.string.network_error_occurred), message(dialog()));
		// Three failed posts must be logged under tennisStartActivity before the error dialog
		// appears.
		assertEquals(3, logs("tennisStartActivity").stream().filter(m -> m.contains("Post deposit failed")).count());
		// A refused purchase is kept for a later attempt.
		assertEquals(1, undeposited());
	}

	@Test
	public void cancelledOrderShowsItsToastAndLeavesTheList() throws Exception {
		// The order is cancelled before the post, so the server answers status 2 even though the
		// payload is valid.
		server.cancelOrder("GPA.2");
		IabHelper.addOwnedPurchase(purchase("GPA.2", AppConsts.ITEM_ID_JEWEL5, payloadFor(AppConsts.ITEM_ID_JEWEL5)));
		a.restoreInventory(false);
		idle();
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> unity().contains(DONE));
		assertEquals(a.getString(R.string.notification_purchase_already_cancelled), ShadowToast.getTextOfLatestToast());
		// A cancelled order leaves the list, unlike the refused one in the test above.
		assertEquals(0, undeposited());
	}

	@Test
	public void restoreOffersPendingThenOwnedThenNothing() throws Exception {
		// One purchase is already pending in the app and one is only owned at the store. The
		// pending one must be offered first, by its display name.
		new ValdefenDepositHelper(a).addUndepositedPurchase(purchase("GPA.3", AppConsts.ITEM_ID_D_JEWEL50, payloadFor(AppConsts.ITEM_ID_D_JEWEL50)));
		IabHelper.addOwnedPurchase(purchase("GPA.4", AppConsts.ITEM_ID_JEWEL125, payloadFor(AppConsts.ITEM_ID_JEWEL125)));

		a.restoreInventory(true);
		idle();
		assertEquals(a.getString(R.string.dialog_message_terms_recovery, "50 Discount Jewels"), message(dialog()));
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> unity().contains(DONE));
		assertEquals(1, server.creditsOf(AppConsts.ITEM_ID_D_JEWEL50));

		a.restoreInventory(true);
		idle();
		// The owned purchase comes next, and its message is checked for the item id.
		assertTrue(message(dialog()).contains(AppConsts.ITEM_ID_JEWEL125));
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		// Four unity() entries are expected after two completed runs, two per run as in
		// buyingAnItemCreditsItThroughTheServer.
		waitFor(() -> server.creditsOf(AppConsts.ITEM_ID_JEWEL125) == 1 && unity().size() == 4);

		// With nothing left, restoreInventory(false) shows no new dialog yet still adds one entry
		// (5). restoreInventory(true) shows the no-purchase message and adds another (6).
		AlertDialog last = dialog();
		a.restoreInventory(false);
		idle();
		assertSame(last, dialog());
		assertEquals(5, unity().size());
		a.restoreInventory(true);
		idle();
		assertEquals(a.getString(R.string.payment_no_purchased_item_message), message(dialog()));
		assertEquals(6, unity().size());
	}

	@Test
	public void purchasesWithoutPayloadAndPromoItemsAreSkipped() throws Exception {
		// An empty payload fails verification.
		assertFalse(StartActivity.verifyDeveloperPayload(purchase("GPA.5", AppConsts.ITEM_ID_JEWEL5, "")));
		// A purchase with no developerPayload is not offered, so the restore reports nothing to
		// recover.
		IabHelper.addOwnedPurchase(purchase("GPA.6", AppConsts.ITEM_ID_JEWEL5, null));
		a.restoreInventory(true);
		idle();
		assertEquals(a.getString(R.string.payment_no_purchased_item_message), message(dialog()));

		// An owned purchase of this other product id does not stop a new purchase, which still
		// opens the plain terms dialog.
		IabHelper.addOwnedPurchase(purchase("GPA.7", "jp.valdefen.tennisglobal.promo_jewel5", "p"));
		InAppBillingHelper.purchase(AppConsts.ITEM_ID_JEWEL5);
		idle();
		assertEquals(a.getString(R.string.dialog_message_terms_conditions, "5 Jewels"), message(dialog()));
	}
}
