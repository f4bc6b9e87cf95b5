// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no package registry
// here serves. A plain stand-in, not the ads service: nothing is fetched or shown, see RewardedAd.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
	private MobileAds() {}

	/** Nothing to set up in the stand-in. */
	public static void initialize(Context context) {
	}
}
