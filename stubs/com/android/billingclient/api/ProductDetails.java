// Stand-in for the Play Billing Library (com.android.billingclient.api), which no package registry
// here serves. A plain stand-in, not the billing service: it answers unpaid, see BillingClient.
package com.android.billingclient.api;

public class ProductDetails {
	private final String productId;
	private final OneTimePurchaseOfferDetails offer;

	ProductDetails(String productId, String formattedPrice) {
		this.productId = productId;
		this.offer = new OneTimePurchaseOfferDetails(formattedPrice);
	}

	public String getProductId() {
		return productId;
	}

	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
		return offer;
	}

	public static class OneTimePurchaseOfferDetails {
		private final String formattedPrice;

		OneTimePurchaseOfferDetails(String formattedPrice) {
			this.formattedPrice = formattedPrice;
		}

		public String getFormattedPrice() {
			return formattedPrice;
		}
	}
}
