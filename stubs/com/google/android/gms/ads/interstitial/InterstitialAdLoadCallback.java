// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no package registry
// here serves. A plain stand-in, not the ads service: nothing is fetched or shown, see RewardedAd.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
	public void onAdLoaded(InterstitialAd interstitialAd) {}

	public void onAdFailedToLoad(LoadAdError loadAdError) {}
}
