// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no package registry
// here serves. A plain stand-in, not the ads service: nothing is fetched or shown, see RewardedAd.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
	private final int amount;
	private final String type;

	public RewardItem(int amount, String type) {
		this.amount = amount;
		this.type = type;
	}

	public int getAmount() {
		return amount;
	}

	public String getType() {
		return type;
	}
}
