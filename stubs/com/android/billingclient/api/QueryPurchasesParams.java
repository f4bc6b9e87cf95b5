// Stand-in for the Play Billing Library (com.android.billingclient.api), which no package registry
// here serves. A plain stand-in, not the billing service: it answers unpaid, see BillingClient.
package com.android.billingclient.api;

public class QueryPurchasesParams {
	private QueryPurchasesParams() {}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		public Builder setProductType(String productType) {
			return this;
		}

		public QueryPurchasesParams build() {
			return new QueryPurchasesParams();
		}
	}
}
