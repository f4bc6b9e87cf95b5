// Stand-in for the Play Billing Library (com.android.billingclient.api), which no package registry
// here serves. A plain stand-in, not the billing service: it answers unpaid, see BillingClient.
//
// Behaviour: startConnection finishes setup with OK. queryProductDetailsAsync answers OK with one
// ProductDetails per product asked, priced PRICE ("$0.99"). launchBillingFlow returns OK, and the
// listener gets onPurchasesUpdated(USER_CANCELED, null). queryPurchasesAsync answers OK and an
// empty list. consumeAsync answers OK with the token. endConnection has no connection to end.
//
// Test seam: testPurchases (null by default, which never pays). When a test sets it,
// launchBillingFlow calls testPurchases.apply(params) and queryPurchasesAsync calls
// testPurchases.apply(null); a non-null list is answered with OK and that list (a null list
// keeps the unpaid answer). The test builds the purchases itself with new Purchase(...).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class BillingClient {
	public static final String PRICE = "$0.99";

	public static Function<BillingFlowParams, List<Purchase>> testPurchases = null;

	public static final class BillingResponseCode {
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int BILLING_UNAVAILABLE = 3;
		public static final int DEVELOPER_ERROR = 5;
		public static final int ERROR = 6;

		private BillingResponseCode() {}
	}

	public static final class ProductType {
		public static final String INAPP = "inapp";

		private ProductType() {}
	}

	private final PurchasesUpdatedListener listener;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases(PendingPurchasesParams params) {
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	public void startConnection(BillingClientStateListener stateListener) {
		stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
	}

	public void endConnection() {
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
		List<ProductDetails> details = new ArrayList<ProductDetails>();
		for (QueryProductDetailsParams.Product product : params.productList) {
			details.add(new ProductDetails(product.productId, PRICE));
		}
		responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		List<Purchase> purchases = testPurchases == null ? null : testPurchases.apply(params);
		if (purchases == null) {
			listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
		} else {
			listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases);
		}
		return new BillingResult(BillingResponseCode.OK);
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
		List<Purchase> purchases = testPurchases == null ? null : testPurchases.apply(null);
		if (purchases == null) purchases = new ArrayList<Purchase>();
		responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases);
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
		responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.purchaseToken);
	}
}
