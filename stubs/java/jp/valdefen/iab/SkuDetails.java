/*
 * Stand-in for Google Play billing (jp.valdefen.iab): a product's store listing. Play's own
 * listing is not here, so the title is the product id.
 */
package jp.valdefen.iab;

public class SkuDetails {
	private final String sku;

	SkuDetails(String sku) {
		this.sku = sku;
	}

	public String getTitle() { return sku; }
}
