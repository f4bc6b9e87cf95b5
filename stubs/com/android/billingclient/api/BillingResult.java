// Stand-in for the Play Billing Library (com.android.billingclient.api), which no package registry
// here serves. A plain stand-in, not the billing service: it answers unpaid, see BillingClient.
package com.android.billingclient.api;

public class BillingResult {
	private final int responseCode;

	BillingResult(int responseCode) {
		this.responseCode = responseCode;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getDebugMessage() {
		return "";
	}
}
