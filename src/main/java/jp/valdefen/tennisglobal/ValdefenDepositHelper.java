/*
 * Each server call runs on a new background thread and hands its result to the listener through a
 * main-looper Handler. prepareDepositAsync fetches the payload. postDepositAsync sends a finished
 * purchase and, on the main thread, drops it from the stored list when the server credits or
 * cancels it, and flags the ads remover as bought. The stored list is a JSON array of itemType,
 * json and signature per purchase, deduplicated by order id. The synchronized methods keep each
 * read-modify-write whole on one helper instance.
 */
package jp.valdefen.tennisglobal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import jp.valdefen.iab.Purchase;
import jp.valdefen.util.Util;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Client of the game server's deposit API at NetworkHelper.getHost().
 * <ul>
 * <li>POST /deposit/prepare (item_id) answers {"payload": ...}, the developer payload the purchase
 * carries; any other answer is a refusal.</li>
 * <li>POST /deposit/post (item_id, order_id, payload, purchase_data, signature) answers
 * {"status": n}: a STATUS_ code below, or any other code for a refusal.</li>
 * </ul>
 * Consumed purchases that are not credited yet are kept in SharedPreferences until the server
 * credits or cancels them. Listeners are called on the main thread.
 */
public class ValdefenDepositHelper {
	private static final String TAG = "ValdefenDepositHelper";
	private static final String PREFS_NAME = "valdefen_deposit";
	private static final String KEY_UNDEPOSITED = "undeposited";

	public static final int STATUS_DEPOSITED = 0;
	public static final int STATUS_ALREADY_DEPOSITED = 1;
	public static final int STATUS_ALREADY_CANCELLED = 2;

	public interface PrepareDepositFinishedListener {
		void onPrepareDepositFinished(PrepareResult result);
	}

	public interface PostDepositFinishedListener {
		void onPostDepositFinished(PostDepositResult result);
	}

	public static class PrepareResult {
		private final boolean success;
		private final String itemId;
		private final String payload;
		/**
		 * A string resource id: network_error_occurred after an IOException,
		 * network_purchase_error when the server gave no usable payload.
		 */
		private final int errorMessage;

		PrepareResult(String itemId, String payload, int errorMessage) {
			// Success depends only on the payload, which prepareDepositAsync sets to null for
			// every failure, empty payloads included.
			this.success = payload != null;
			this.itemId = itemId;
			this.payload = payload;
			this.errorMessage = errorMessage;
		}

		public boolean getSuccess() { return success; }
		public String getItemId() { return itemId; }
		public String getPayload() { return payload; }
		public int getErrorTitle() { return R.string.network_error; }
		public int getErrorMessage() { return errorMessage; }
	}

	public static class PostDepositResult {
		private final boolean success;
		/**
		 * -1 when the server gave no status; otherwise the server's code, which may lie outside
		 * the STATUS_ constants.
		 */
		private final int statusCode;
		private final Purchase purchase;

		PostDepositResult(boolean success, int statusCode, Purchase purchase) {
			this.success = success;
			this.statusCode = statusCode;
			this.purchase = purchase;
		}

		public boolean getSuccess() { return success; }
		public int getStatusCode() { return statusCode; }
		/**
		 * Credited now or before. A cancelled purchase is not valid here but is still cleared from
		 * the stored list.
		 */
		public boolean isValidStatusCode() {
			return statusCode == STATUS_DEPOSITED || statusCode == STATUS_ALREADY_DEPOSITED;
		}
		public boolean isAlreadyCancelled() { return statusCode == STATUS_ALREADY_CANCELLED; }
		public String getPurchasedSku() { return purchase.getSku(); }
		public Purchase getPurchase() { return purchase; }
	}

	private final Activity activity;
	private final SharedPreferences prefs;
	/**
	 * Both async methods post their listener calls here, so listeners may touch views.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final OkHttpClient client = new OkHttpClient();

	public ValdefenDepositHelper(Activity activity) {
		this.activity = activity;
		this.prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void prepareDepositAsync(final String productId, final PrepareDepositFinishedListener listener) {
		final String url = NetworkHelper.getHost() + "/deposit/prepare";
		new Thread(new Runnable() {
			public void run() {
				String payload = null;
				// This message stays only when post throws; a reply without a usable payload
				// switches it below.
				int errorMessage = R.string.network_error_occurred;
				try {
					JSONObject answer = post(url, new FormBody.Builder().add("item_id", productId).build());
					if (answer != null) {
						payload = answer.optString("payload", null);
					}
					// Example: a 500 reply and a body {"payload":""} both end here with payload
					// null, so getSuccess is false.
					if (payload == null || payload.isEmpty()) {
						payload = null;
						errorMessage = R.string.network_purchase_error;
					}
				} catch (IOException e) {
					Util.eLog(TAG, "prepare: " + e);
				}
				final PrepareResult result = new PrepareResult(productId, payload, errorMessage);
				mainHandler.post(new Runnable() {
					public void run() {
						listener.onPrepareDepositFinished(result);
					}
				});
			}
		}).start();
	}

	public void postDepositAsync(final Purchase purchase, final PostDepositFinishedListener listener) {
		final String url = NetworkHelper.getHost() + "/deposit/post";
		new Thread(new Runnable() {
			public void run() {
				boolean success = false;
				// -1 stays when post throws, returns null, or the body lacks "status".
				int status = -1;
				try {
					JSONObject answer = post(url, new FormBody.Builder()
							.add("item_id", purchase.getSku())
							.add("order_id", purchase.getOrderId())
							.add("payload", purchase.getDeveloperPayload())
							.add("purchase_data", purchase.getOriginalJson())
							.add("signature", purchase.getSignature())
							.build());
					if (answer != null && answer.has("status")) {
						// A non-numeric status still counts as an answer: success is true with
						// status -1, so the purchase stays stored.
						status = answer.optInt("status", -1);
						success = true;
					}
				} catch (IOException e) {
					Util.eLog(TAG, "post: " + e);
				}
				final PostDepositResult result = new PostDepositResult(success, status, purchase);
				mainHandler.post(new Runnable() {
					public void run() {
						// This runs before the listener, so the stored list and ad flag are
						// already updated when it is called. Example: {"status":1} removes the
						// purchase, {"status":2} removes it without flagging ads, and {"status":7}
						// keeps it stored.
						if (result.getSuccess() && (result.isValidStatusCode() || result.isAlreadyCancelled())) {
							removeUndepositedPurchase(purchase);
							if (result.isValidStatusCode() && AppConsts.ITEM_ID_ADS_REMOVER.equals(purchase.getSku())) {
								// A fresh Config opens the same preferences file, so no shared
								// instance is needed for the flag to be seen.
								new Config(activity).setEnableAdView(true);
							}
						}
						listener.onPostDepositFinished(result);
					}
				});
			}
		}).start();
	}

	/** @return the server's JSON answer, or null when it answered with an error status */
	private JSONObject post(String url, FormBody body) throws IOException {
		Request request = new Request.Builder().url(url).post(body).build();
		// try-with-resources closes the response on every path, the early null return included.
		try (Response response = client.newCall(request).execute()) {
			// Any status outside 200-299 gives null, as does a body that is no JSON object.
			// Network and read failures throw IOException to the caller.
			if (!response.isSuccessful()) {
				return null;
			}
			try {
				return new JSONObject(response.body().string());
			} catch (JSONException e) {
				return null;
			}
		}
	}

	public synchronized void addUndepositedPurchase(Purchase purchase) {
		// Works on a fresh copy read from preferences; the change counts only once save writes it
		// back.
		ArrayList<Purchase> list = getUndepositedPurchase();
		for (Purchase p : list) {
			// Matching by order id means the same purchase added twice is stored once.
			if (p.getOrderId().equals(purchase.getOrderId())) {
				return;
			}
		}
		list.add(purchase);
		save(list);
	}

	public synchronized ArrayList<Purchase> getUndepositedPurchase() {
		ArrayList<Purchase> list = new ArrayList<Purchase>();
		try {
			JSONArray array = new JSONArray(prefs.getString(KEY_UNDEPOSITED, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				list.add(new Purchase(o.getString("itemType"), o.getString("json"), o.getString("signature")));
			}
		} catch (JSONException e) {
			Util.eLog(TAG, "undeposited list: " + e);
		}
		return list;
	}

	private synchronized void removeUndepositedPurchase(Purchase purchase) {
		ArrayList<Purchase> list = getUndepositedPurchase();
		// Walking backwards keeps indices valid after remove and drops every entry with this order
		// id, not just the first.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).getOrderId().equals(purchase.getOrderId())) {
				list.remove(i);
			}
		}
		save(list);
	}

	private void save(ArrayList<Purchase> list) {
		JSONArray array = new JSONArray();
		try {
			for (Purchase p : list) {
				array.put(new JSONObject().put("itemType", p.getItemType())
						.put("json", p.getOriginalJson()).put("signature", p.getSignature()));
			}
		} catch (JSONException e) {
			Util.eLog(TAG, "save: " + e);
		}
		// commit writes before returning, unlike the apply the Config classes use, so the list is
		// on disk when save ends.
		prefs.edit().putString(KEY_UNDEPOSITED, array.toString()).commit();
	}
}
