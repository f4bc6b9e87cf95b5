// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no package registry
// here serves. A plain stand-in, not the ads service: nothing is fetched or shown, see RewardedAd.
package com.google.android.gms.ads;

public class AdError {
	private final int code;

	public AdError(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
