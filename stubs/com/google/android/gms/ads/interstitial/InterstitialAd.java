// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no package registry
// here serves. A plain stand-in, not the ads service: nothing is fetched or shown, see RewardedAd.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/** load hands over an ad at once; show() reports shown, then dismissed. */
public class InterstitialAd {
	private FullScreenContentCallback callback;

	private InterstitialAd() {}

	public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
		loadCallback.onAdLoaded(new InterstitialAd());
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		this.callback = callback;
	}

	public void show(Activity activity) {
		if (callback == null) return;
		callback.onAdShowedFullScreenContent();
		callback.onAdDismissedFullScreenContent();
	}
}
