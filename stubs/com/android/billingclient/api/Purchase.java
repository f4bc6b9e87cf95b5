// Stand-in for the Play Billing Library (com.android.billingclient.api), which no package registry
// here serves. A plain stand-in, not the billing service: it answers unpaid, see BillingClient.
package com.android.billingclient.api;

import java.util.List;

/** Built only by tests (through BillingClient.testPurchases); the stand-in itself never pays. */
public class Purchase {
	public static final class PurchaseState {
		public static final int PURCHASED = 1;

		private PurchaseState() {}
	}

	private final List<String> products;
	private final String purchaseToken;
	private final int purchaseState;

	public Purchase(List<String> products, String purchaseToken, int purchaseState) {
		this.products = products;
		this.purchaseToken = purchaseToken;
		this.purchaseState = purchaseState;
	}

	public List<String> getProducts() {
		return products;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public int getPurchaseState() {
		return purchaseState;
	}
}
