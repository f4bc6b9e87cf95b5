// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no package registry
// here serves. A plain stand-in, not the ads service: nothing is fetched or shown, see RewardedAd.
package com.google.android.gms.ads;

/** Callers override the callbacks they need; the rest do nothing. */
public abstract class FullScreenContentCallback {
	public void onAdShowedFullScreenContent() {}

	public void onAdDismissedFullScreenContent() {}

	public void onAdFailedToShowFullScreenContent(AdError adError) {}

	public void onAdImpression() {}
}
