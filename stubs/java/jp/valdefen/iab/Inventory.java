/*
 * Stand-in for Google Play billing (jp.valdefen.iab): the owned purchases of an inventory query,
 * and a listing for each of their products.
 */
package jp.valdefen.iab;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
	private final List<Purchase> purchases;

	Inventory(List<Purchase> purchases) {
		this.purchases = new ArrayList<Purchase>(purchases);
	}

	public List<Purchase> getAllPurchases() { return new ArrayList<Purchase>(purchases); }

	/**
	 * Only owned products get a listing here, unlike Play's query.
	 */
	public SkuDetails getSkuDetails(String sku) {
		for (Purchase p : purchases) {
			if (p.getSku().equals(sku)) return new SkuDetails(sku);
		}
		return null;
	}
}
