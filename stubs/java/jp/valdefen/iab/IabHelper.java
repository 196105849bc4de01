/*
 * Stand-in for Google Play billing (jp.valdefen.iab.IabHelper). It answers unpaid: the inventory
 * holds no purchases, a purchase flow ends not paid, and consuming an item it doesn't hold
 * answers 8 (item not owned). Only a test's own call (payNextPurchase, addOwnedPurchase) makes a
 * purchase paid or owned. launchPurchaseFlow starts the store's screen for result; its answer
 * comes back through the activity's onActivityResult to handleActivityResult, as on a device.
 * Answers are posted to the main thread.
 */
package jp.valdefen.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final String ACTION_PURCHASE = "jp.valdefen.iab.PURCHASE";

	public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
	public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

	/** The store account: what it owns, and whether the next purchase flow gets paid. */
	private static final List<Purchase> owned = new ArrayList<Purchase>();
	private static boolean payNext = false;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean debug;
	private int requestCode = -1;
	private String sku;
	private String itemType;
	private String payload;
	private OnIabPurchaseFinishedListener purchaseListener;

	/**
	 * This stub ignores the key, unlike the real helper, which keeps it to verify purchase
	 * signatures; purchases made here carry an empty signature.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	/** A test's own call: the next purchase flow is paid. */
	public static synchronized void payNextPurchase() { payNext = true; }

	/** A test's own call: the account owns this purchase. */
	public static synchronized void addOwnedPurchase(Purchase p) { owned.add(p); }

	/** A test's own call: an empty account, nothing paid. */
	public static synchronized void resetAccount() { owned.clear(); payNext = false; }

	public void enableDebugLogging(boolean enable) { debug = enable; }

	private void log(String msg) { if (debug) Log.d("IabHelper", msg); }

	/**
	 * This stub always succeeds without binding the Play billing service, unlike the real helper,
	 * which can report billing as unavailable.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		answer(new Runnable() { public void run() {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
		}});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory;
		synchronized (IabHelper.class) { inventory = new Inventory(owned); }
		log("queryInventory: " + inventory.getAllPurchases().size() + " owned");
		answer(new Runnable() { public void run() {
			listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
		}});
	}

	/**
	 * This stub doesn't check that setup finished or that no other operation is running, unlike
	 * the real helper, which enforces both.
	 */
	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		this.requestCode = requestCode;
		this.sku = sku;
		this.itemType = itemType;
		this.payload = extraData;
		this.purchaseListener = listener;
		log("launchPurchaseFlow: " + sku);
		act.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("sku", sku), requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode || purchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		this.requestCode = -1;
		Purchase purchase = null;
		synchronized (IabHelper.class) {
			if (resultCode == Activity.RESULT_OK && payNext) {
				payNext = false;
				try {
					JSONObject json = new JSONObject().put("orderId", "GPA." + UUID.randomUUID())
							.put("productId", sku).put("purchaseTime", System.currentTimeMillis())
							.put("purchaseToken", UUID.randomUUID().toString());
					if (payload != null) json.put("developerPayload", payload);
					purchase = new Purchase(itemType, json.toString(), "");
					owned.add(purchase);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		if (purchase != null) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "Not paid"), null);
		}
		return true;
	}

	/**
	 * This stub doesn't check the item type, unlike the real helper, which refuses to consume
	 * items that aren't in-app.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		boolean held = false;
		synchronized (IabHelper.class) {
			for (int i = 0; i < owned.size(); i++) {
				if (owned.get(i).getToken().equals(purchase.getToken())) {
					owned.remove(i);
					held = true;
					break;
				}
			}
		}
		final IabResult result = held ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
				: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned");
		answer(new Runnable() { public void run() { listener.onConsumeFinished(purchase, result); }});
	}

	public void dispose() {
		purchaseListener = null;
	}

	private void answer(Runnable r) {
		handler.post(r);
	}
}
