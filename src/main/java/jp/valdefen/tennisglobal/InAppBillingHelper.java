/*
 * Keeps the id and display name of the product being bought in static fields, then asks
 * StartActivity to start billing. init must run first, because purchase uses the stored activity.
 */
package jp.valdefen.tennisglobal;

import jp.valdefen.iab.IabHelper;

/**
 * Holds the product the player is buying. The game names it through purchase(productId).
 */
public class InAppBillingHelper {
	private static IabHelper billingHelper;
	private static StartActivity activity;
	private static String productId = "";
	public static String productName = "";

	public static void init(IabHelper helper, StartActivity ac) {
		billingHelper = helper;
		activity = ac;
	}

	public static String getProductId() {
		return productId;
	}

	/** Called by the game: sets the product and starts the purchase run. */
	public static void purchase(final String id) {
		// The fields change on the UI thread rather than the caller's thread, and
		// inappbillingStart runs only after both are set.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				productId = id;
				productName = AppConsts.getProductNameById(id, activity);
				activity.inappbillingStart();
			}
		});
	}
}
