// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no package registry
// here serves. A plain stand-in, not the ads service: nothing is fetched or shown, see RewardedAd.
//
// Setting: every rewarded ad carries the reward REWARD_AMOUNT (10) of type REWARD_TYPE ("points").
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/** load hands over an ad at once; show() reports shown, then the reward, then dismissed. */
public class RewardedAd {
	public static final int REWARD_AMOUNT = 10;
	public static final String REWARD_TYPE = "points";

	private final RewardItem rewardItem = new RewardItem(REWARD_AMOUNT, REWARD_TYPE);
	private FullScreenContentCallback callback;

	private RewardedAd() {}

	public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
		loadCallback.onAdLoaded(new RewardedAd());
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		this.callback = callback;
	}

	public RewardItem getRewardItem() {
		return rewardItem;
	}

	public void show(Activity activity, OnUserEarnedRewardListener listener) {
		if (callback != null) callback.onAdShowedFullScreenContent();
		listener.onUserEarnedReward(rewardItem);
		if (callback != null) callback.onAdDismissedFullScreenContent();
	}
}
