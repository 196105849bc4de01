/*
 * Stand-in for Google Play billing (jp.valdefen.iab): a purchase, read from the purchase data
 * JSON that Play signs (orderId, productId, purchaseTime, developerPayload, purchaseToken).
 */
package jp.valdefen.iab;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String itemType;
	private final String originalJson;
	private final String signature;
	private final String orderId;
	private final String sku;
	private final String developerPayload;
	private final String token;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.itemType = itemType;
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		orderId = o.optString("orderId");
		sku = o.optString("productId");
		// When developerPayload is absent this stub gives null, unlike the real class, whose
		// optString gives an empty string.
		developerPayload = o.has("developerPayload") ? o.optString("developerPayload") : null;
		token = o.optString("purchaseToken");
	}

	public String getItemType() { return itemType; }
	public String getOrderId() { return orderId; }
	public String getSku() { return sku; }
	public String getDeveloperPayload() { return developerPayload; }
	public String getToken() { return token; }
	public String getOriginalJson() { return originalJson; }
	public String getSignature() { return signature; }
	public String toString() { return "PurchaseInfo(type:" + itemType + "):" + originalJson; }
}
