// Stand-in for the Play Billing Library (com.android.billingclient.api), which no package registry
// here serves. A plain stand-in, not the billing service: it answers unpaid, see BillingClient.
package com.android.billingclient.api;

import java.util.List;

/** Handed to BillingClient.testPurchases by launchBillingFlow; it carries nothing the app reads back. */
public class BillingFlowParams {
	private BillingFlowParams() {}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
			return this;
		}

		public BillingFlowParams build() {
			return new BillingFlowParams();
		}
	}

	public static class ProductDetailsParams {
		private ProductDetailsParams() {}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static class Builder {
			public Builder setProductDetails(ProductDetails productDetails) {
				return this;
			}

			public ProductDetailsParams build() {
				return new ProductDetailsParams();
			}
		}
	}
}
