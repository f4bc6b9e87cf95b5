// Stand-in for the Play Billing Library (com.android.billingclient.api), which no package registry
// here serves. A plain stand-in, not the billing service: it answers unpaid, see BillingClient.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
	void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
