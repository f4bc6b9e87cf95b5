/*
 * Base screen for one game location. It inflates a portrait or landscape room layout, wires click
 * and D-pad listeners on the menu, coin, egg, share and video views, and loads interstitial and
 * rewarded ads when the user is eligible. Progress is stored as strings in SharedPreferences:
 * score, XP, the egg's crack status, time, trophy and location, and a trophy bitmask. The fields
 * mirror those values; drawEgg reads them to show the egg, and crackEgg advances the egg through a
 * timed cycle that ends in a trophy. Rewards play sounds on background threads and show
 * short-lived particle, flying-text and trophy overlays in roomView, which CountDownTimers remove.
 * The ad callbacks pause and restore app music, and a rewarded payout is replayed as effects when
 * loadUser runs after the ad closes.
 */
package com.ralsavo.android.orangetree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ralsavo.android.babyadopter.entities.Item;
import com.ralsavo.android.babyadopter.entities.Location;
import com.ralsavo.android.babyadopter.entities.ResourceTuple;
import com.ralsavo.android.babyadopter.entities.TrophyCharacter;
import com.ralsavo.android.orangetree.entities.CharacterType;
import com.ralsavo.android.util.DownloadImageCallbackInterface;
import com.ralsavo.android.util.DownloadImageTask;
import com.ralsavo.android.util.ImageView;
import com.ralsavo.android.util.LayeredImageView;
import com.ralsavo.android.util.ParticleDirection;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Callable;

public class GenericLocation extends Activity implements MediaPlayer.OnCompletionListener {
	
	public ImageView imgViewCoin;
	public Button btnMenu;
	public ImageView imgViewEgg;
	public ImageView imgViewShare;
	public ImageView imgViewVideo;
	public android.widget.ImageView imgViewHand;

	/**
	 * Searched by getLocationById; a null or empty array makes that lookup return null.
	 */
	Location[] locationArr;
	/**
	 * drawEgg (for a started egg) and crackEgg (for an unstarted one) read this id without a null
	 * check, so it must be set first; shareScreenshot tolerates null.
	 */
	Location currentLocation;

	private LayeredImageView locationView1;
	private TextView lblVideo;
	private View vwSeparator;

	/**
	 * Activity that showInterstitial passes to the ad; it stays null until setCurrentActivity is
	 * called.
	 */
	private Activity currentActivity = null;
	/**
	 * Holds the player most recently created by playSounds; each new sound replaces it, so
	 * releaseMediaPlayerRunnable reaches only the latest one.
	 */
	private MediaPlayer mp = null;
	private CountDownTimer tmrHand = null;
	/**
	 * Timers that remove overlay views when they finish; onPause and onStop cancel the trophy,
	 * particle and flying-text ones.
	 */
	private CountDownTimer tmrTrophy = null;
	private CountDownTimer tmrParticle = null;
	private CountDownTimer tmrFlyingText = null;

	// AdMob Objects
	private InterstitialAd myInterstitialAd;
	/**
	 * Set when a rewarded ad loads and cleared by removeRewardedVideoUI, which also hides the
	 * video button, label and separator.
	 */
	private RewardedAd myRewardedAd;

	/**
	 * Id of the trophy character tied to the egg on screen, used as a bit flag against
	 * currentTrophyStatus; 0 means no egg has been chosen.
	 */
	private long currentTrophyCharacterId = 0;
	/**
	 * Bitmask of unlocked trophy characters parsed from TROPHY_STATUS; a character counts as
	 * unlocked when its id ANDed with this mask is positive.
	 */
	private long currentTrophyStatus = 0;
	/**
	 * Set by drawEgg when tapping the egg can make progress; read through
	 * isEggReadyForCrackOrHatch.
	 */
	private boolean isEggCrackable = false;

	/**
	 * Reward and egg code add to these in-memory totals and write the sums to preferences, so they
	 * must hold the stored score and XP before any award is made.
	 */
	public int currentScore = 0;
	public int currentXp = 0;
	/**
	 * Amount from the last rewarded ad, kept until loadUser plays its effect after the ad is
	 * dismissed.
	 */
	private int previousRewardAmount = 0;

	/**
	 * Records whether music was playing when a full-screen ad appeared, so the dismiss and failure
	 * callbacks restart it only in that case.
	 */
	private boolean shouldRestartMusic = false;

	private final String TAG = "OTREE - GenLocation";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this runs ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
		
		super.onCreate(savedInstanceState);

		// Orientation picks the layout. Both layouts must define the views used below without null
		// checks: coin, egg, share and locationView1.
		int iOrientation = getResources().getConfiguration().orientation;
		int iLayoutResourceId = (iOrientation == Configuration.ORIENTATION_LANDSCAPE) ?
				R.layout.room_landscape : R.layout.room;

		setContentView(iLayoutResourceId);

		imgViewCoin = findViewById(R.id.imgViewCoin);
		
		Drawable d = ContextCompat.getDrawable(this, R.drawable.coin);
		imgViewCoin.setImageDrawable(d);
		
		imgViewCoin.setOnClickListener(ImageViewCoinClickListener);
		imgViewCoin.setOnKeyListener(ImageViewCoinKeyListener);
		imgViewCoin.setFocusable(true);
		
		btnMenu = findViewById(R.id.btnMenu);
		if (btnMenu != null) {
			btnMenu.setOnClickListener(ButtonMenuClickListener);
			btnMenu.setOnKeyListener(BtnMenuKeyListener);
			btnMenu.setFocusable(true);
			btnMenu.setFocusableInTouchMode(true);
			// Focus starts on the menu button so D-pad users have a starting point.
			btnMenu.requestFocus();
		}

		imgViewEgg = findViewById(R.id.imgViewEgg);
		imgViewEgg.setOnKeyListener(eggKeyListener);
		imgViewEgg.setOnClickListener(eggClickListener);
		imgViewEgg.setFocusable(true);

		imgViewShare = findViewById(R.id.imgViewShare);
		imgViewShare.setOnKeyListener(ImgViewShareKeyListener);
		imgViewShare.setOnClickListener(ImgViewShareClickListener);
		imgViewShare.setFocusable(true);

		vwSeparator = findViewById(R.id.vwSeparator);
		if (vwSeparator != null) {
			vwSeparator.setVisibility(View.GONE);
		}

		// The video button and its label start hidden and unfocusable; only drawRewardedVideoUI
		// reveals them, once a rewarded ad has loaded.
		imgViewVideo = findViewById(R.id.imgViewVideo);
		if (imgViewVideo != null) {
			imgViewVideo.setOnKeyListener(ImgViewVideoKeyListener);
			imgViewVideo.setOnClickListener(ImgViewVideoClickListener);
			imgViewVideo.setFocusable(false);
			imgViewVideo.setVisibility(View.GONE);
		}
		
		lblVideo = findViewById(R.id.lblVideo);
		if (lblVideo != null) lblVideo.setVisibility(View.GONE);

		// retrieve the Layer Image View control
		locationView1 = super.findViewById(R.id.locationView1);
		locationView1.setImageResource(R.drawable.location0);
		locationView1.setAdjustViewBounds(true);

		// Constants must be loaded before the MyApp.getConstants() calls made by the ad loaders
		// and by the later egg and reward code.
		MyApp.loadConstants();

		// Any failure during ad setup is logged and does not stop the screen from opening.
		try {
			if (MyApp.isEligibleToShowAds()) {
				AccessibilityManager accessibilityManager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
				boolean isExploreByTouchEnabled = accessibilityManager.isTouchExplorationEnabled();

				// A rewarded ad is requested only outside landscape, with explore-by-touch off,
				// and once the cooldown in isReadyForRewardedAd has passed. The interstitial is
				// loaded whenever the user is eligible for ads, regardless of these checks.
				if (!(MyApp.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) &&
						isExploreByTouchEnabled == false) {

					if (isReadyForRewardedAd()) loadRewardedAd();
				}

				setupAndLoadInterstitial();
			}

			// On TV the share button is hidden.
			if (MyApp.isTV()) {
				imgViewShare.setVisibility(View.GONE);
			}
		}
		catch (Exception ex) {
			Log.e(TAG, "##0 " + ex.getMessage());
		}
	}

	/**
	 * Must run before showInterstitial, which shows the ad on this reference.
	 */
	public void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	} 

	@Override
	protected void onStop() {
		// Cancels pending overlay timers and schedules the sound player's release. onPause does
		// the same steps, so they repeat when a pause is followed by a stop.
		if (tmrTrophy != null) tmrTrophy.cancel();
		if (tmrParticle != null)  tmrParticle.cancel();
		if (tmrFlyingText != null)  tmrFlyingText.cancel();
		releaseMediaPlayer();
		super.onStop();
	}

	@Override
	public void onPause()
	{
		if (tmrTrophy != null) tmrTrophy.cancel();
		if (tmrParticle != null)  tmrParticle.cancel();
		if (tmrFlyingText != null)  tmrFlyingText.cancel();
		releaseMediaPlayer();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// On screens larger than LARGE, temporarily report a LARGE layout
	// while opening the options menu, then restore the original value
	@Override
	public void openOptionsMenu() {
		// Only the size bits are compared: XLARGE (4) is above LARGE (3) and takes the first
		// branch. The whole screenLayout value, not just its size bits, is replaced until
		// super.openOptionsMenu returns.
		Configuration config = getResources().getConfiguration();
		if ( (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >
				Configuration.SCREENLAYOUT_SIZE_LARGE) {

			int originalScreenLayout = config.screenLayout;

			config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;

			super.openOptionsMenu();
			config.screenLayout = originalScreenLayout;
		} else {
			super.openOptionsMenu();
		}
	}

	public void setCoinVisibility(int visibility) {
		imgViewCoin.setVisibility(visibility);
	}

	public void setButtonShareVisibility(int visibility) {
		imgViewShare.setVisibility(visibility);
	}

	public boolean isEggReadyForCrackOrHatch() {
		return isEggCrackable;
	}

	/**
	 * Called by BtnMenuKeyListener on D-pad down; it does nothing here, and the key event is still
	 * consumed.
	 */
	public void OnBtnMenuDpadDown() {

	}

	/**
	 * Joins the names of the first N items, where N is util.custLog(currentSceneId + 1, 2). A
	 * scene id of 0 or less, or an N of 0, gives an empty string. For example, if N were 3 for
	 * items A, B, C, D, the result is "A, B, C". itemlist must hold at least N entries.
	 */
	public String getItemsNamesFromItemListBySceneId(Item[] itemlist, int currentSceneId) {
		String itemsNameString = "";
		if (currentSceneId > 0) {

			Utils util = new Utils();
			int sceneNameIndex = currentSceneId + 1;
			int totalAmountItemsFound = util.custLog(sceneNameIndex, 2);

			StringBuilder sb = new StringBuilder();
			// The separator starts empty, so ", " goes only between names, never before the first.
			String itemSep = "";
			for (int i = 0; i < totalAmountItemsFound; i++) {
				sb.append(itemSep);
				sb.append(itemlist[i].getName());
				itemSep = ", ";
			}
			if (sb.length() > 0) itemsNameString = sb.toString();
		}

		return itemsNameString;
	}

	/**
	 * On gaining focus, each visible egg, share, video and coin view restarts its animation:
	 * scale1 for the egg, scale092_2000 for the buttons. Losing focus does nothing, and any
	 * failure is ignored.
	 */
	@Override public void onWindowFocusChanged(boolean hasFocus) {
		try {
			Animation anim;
			anim = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.scale1);
			Animation animButtons = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.scale092_2000);

			if (hasFocus) {
				if (imgViewEgg != null && imgViewEgg.getVisibility() == View.VISIBLE) {
					imgViewEgg.startAnimation(anim);
				}

				if (imgViewShare != null && imgViewShare.getVisibility() == View.VISIBLE) {
					imgViewShare.startAnimation(animButtons);
				}

				if (imgViewVideo != null && imgViewVideo.getVisibility() == View.VISIBLE) {
					imgViewVideo.startAnimation(animButtons);
				}

				if (imgViewCoin != null && imgViewCoin.getVisibility() == View.VISIBLE) {
					imgViewCoin.startAnimation(animButtons);
				}
			}
		}
		catch (Exception ex) { }
	}

	private final View.OnClickListener ButtonMenuClickListener = new View.OnClickListener() { 
		@Override
		public void onClick(View v) {
			try {
				// A failure while opening the menu is swallowed, so the click has no effect.
				openOptionsMenu();
			}
			catch (Exception ex) {}
        }
    };
	
	private final View.OnKeyListener BtnMenuKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-down events act, so the matching key-up is not handled a second time.
            // Returning false when the menu fails lets the event propagate.
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            	
				try {
					openOptionsMenu();
				}
				catch (Exception ex) {
					return false;
				}
            	
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
            	
            	OnBtnMenuDpadDown();
                return true;
            }
            
            return false; 
		}
    };
	
	private final View.OnClickListener ImageViewCoinClickListener = new View.OnClickListener() { 
		@Override
		public void onClick(View v) {
			// Opens IAPActivity in this package by class name and passes "GenericLocation" as the
			// source extra; the coin's key listener repeats this for D-pad center.
			String packageName = getPackageName();
            Intent iapIntent = new Intent();
            iapIntent.setClassName(packageName, packageName + ".IAPActivity");
            iapIntent.putExtra("source", "GenericLocation");
            startActivity(iapIntent);
        }
    };
    
    private final View.OnKeyListener ImageViewCoinKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            	
            	String packageName = getPackageName();
                Intent iapIntent = new Intent();
                iapIntent.setClassName(packageName, packageName + ".IAPActivity");
                iapIntent.putExtra("source", "GenericLocation");
                startActivity(iapIntent);
                return true;
            }
            
            return false; 
		}
    };
    
    private final View.OnKeyListener ImgViewVideoKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
            // D-pad center triggers showRewardedAd, which only logs when no ad is loaded; the
            // event is consumed either way.
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            	
            	try {
    				showRewardedAd();
    			}
    			catch (Exception ex) {
    				Log.e(TAG, "Exception in ImgViewVideoKeyListener", ex);
    			}
            	
                return true;
            }
            
            return false; 
		}
    };
    
    private final View.OnClickListener ImgViewVideoClickListener = new View.OnClickListener() { 
		@Override
		public void onClick(View v) {
			try {
				showRewardedAd();
			}
			catch (Exception ex) {
				Log.e(TAG, "Exception in ImgViewVideoClickListener", ex);
			}
        }
    };

	private final View.OnKeyListener eggKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Both egg listeners lead to crackEgg, which decides from stored state whether to
			// start, advance or hatch the egg.
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {

				crackEgg();
				return true;
			}

			return false;
		}
	};

	private final View.OnClickListener eggClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			crackEgg();
		}
	};

	private final View.OnKeyListener ImgViewShareKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// D-pad center shares a screenshot; errors are logged and the key is still consumed.
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {

				try {
					shareScreenshot();
				}
				catch (Exception ex) {
					Log.e(TAG, "Exception in ImgViewShareKeyListener", ex);
				}

				return true;
			}

			return false;
		}
	};

	private final View.OnClickListener ImgViewShareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				shareScreenshot();
			}
			catch (Exception ex) {
				Log.e(TAG, "Exception in ImgViewShareClickListener", ex);
			}
		}
	};

	private final Runnable startHandScaleAnimationRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs after the 300 ms delay from startHandScaleAnimation and animates whatever
			// imgViewHand holds at that moment.
			Animation anim = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.scale_hand);
			imgViewHand.startAnimation(anim);
		}
	};

	private final Runnable releaseMediaPlayerRunnable = new Runnable() {
		@Override
		public void run()  {
			try {
				// Releases whatever player mp holds when the runnable finally runs.
				if (mp != null) mp.release();
			}
			catch (Exception ex) {
				Log.e(TAG, "Exception in releaseMediaPlayerRunnable.run", ex);
			}
		}
	};

	/**
	 * Plays the payout effect once: the amount is cleared after use, so later calls do nothing
	 * until another reward is earned.
	 */
	public void loadUser() {
		if (previousRewardAmount > 0) {
			releaseParticlesWithAward(previousRewardAmount);
			previousRewardAmount = 0;
		}
    }

    public void releaseParticlesWithAward(int awardAmount) {
    	Utils utilities = new Utils();
		// The effect origin is the horizontal center and a point half the height above the top. A
		// view at left 0, top 100, 400 wide and 300 tall gives (200, -50), using the positions
		// from getRelativeLeft and getRelativeTop.
		int iCenteredX = locationView1.getWidth() / 2;
		int iCenteredY = locationView1.getHeight() / 2;

		int iImageX = utilities.getRelativeLeft(locationView1) + iCenteredX;
		int iImageY = utilities.getRelativeTop(locationView1) - iCenteredY;

		showParticlesView(R.drawable.star, ParticleDirection.Disperse, iImageX, iImageY);
		showFlyingTextView("+" + awardAmount, ParticleDirection.Disperse, iImageX, iImageY);
	}

	/**
	 * Keeps at most one interstitial: the guard returns while an ad is held, and the dismiss
	 * callback clears it and calls back in to fetch the next one. A failed load only clears the
	 * field, so nothing is requested again until this method is called again.
	 */
	private void setupAndLoadInterstitial() {
		if (myInterstitialAd != null) return;
		
		AdRequest adRequest = new AdRequest.Builder().build();
		InterstitialAd.load(MyApp.getContext(), MyApp.getConstants().ADMOB_INTERST_AD_UNIT_ID, adRequest, new InterstitialAdLoadCallback() {
		    @Override
		    public void onAdLoaded(InterstitialAd interstitialAd) {
		        // This method is called when the ad successfully loads.
		        
		        myInterstitialAd = interstitialAd;
		        // These callbacks stop app music while the ad is on screen and restore it
		        // afterwards, using shouldRestartMusic to remember whether it had been playing.
		        myInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
		            @Override
		            public void onAdDismissedFullScreenContent() {
		                // Clearing the field first lets the guard pass, so a fresh ad is
		                // requested.
		                myInterstitialAd = null;
		                setupAndLoadInterstitial();
						if (shouldRestartMusic && MyApp.getIsMusicPlaying() == false)
							MyApp.startPlayingMusic(MyApp.getContext());
		            }

		            @Override
		            public void onAdFailedToShowFullScreenContent(AdError adError) {
		                Log.d(TAG, "The ad failed to show.");
						// The ad object is kept after a failed show, so a later showInterstitial
						// call tries the same ad again.
						if (shouldRestartMusic && MyApp.getIsMusicPlaying() == false)
							MyApp.startPlayingMusic(MyApp.getContext());
		            }

		            @Override
		            public void onAdShowedFullScreenContent() {
		            	// myInterstitialAd is still set at this point, so this call returns at the
		            	// guard. The actual reload happens in onAdDismissedFullScreenContent.
		            	setupAndLoadInterstitial();
						// Reset before checking, so a true value left by an earlier ad cannot
						// restart music that was already off.
						shouldRestartMusic = false;
						if (MyApp.getIsMusicPlaying()) {
							MyApp.stopPlayingMusic();
							shouldRestartMusic = true;
						}
		            }

		            @Override
		            public void onAdImpression() {

					}
		        });
		        
		    }

		    @Override
		    public void onAdFailedToLoad(LoadAdError loadAdError) {
		        myInterstitialAd = null;
		    }
		});
    }
	
	/**
	 * Shows the preloaded interstitial if one is ready and otherwise only logs, so callers such as
	 * crackEgg never wait for an ad.
	 */
	public synchronized void showInterstitial() {
		if (myInterstitialAd != null) {
            myInterstitialAd.show(currentActivity);
        } else {
            Log.d(TAG, "The interstitial ad wasn't ready yet.");
        }
    }
    
    /**
     * The stored earn time is a millisecond timestamp. A missing or "0" value means no reward was
     * ever earned, which makes the user eligible at once. Otherwise the elapsed seconds are
     * compared with REWARD_ADS_EARN_DELAY_SECONDS: 900000 ms since the last reward is 900 s, which
     * is eligible when the delay is 900 or less.
     */
    private boolean isReadyForRewardedAd() {
    	SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);

		String sLastRewardAdEarnTime = settings.getString("LAST_REWARD_AD_EARN_TIME", "0");

		long lLastRewardAdEarnTime = 0;

		if (sLastRewardAdEarnTime.equals("0") == false)
			lLastRewardAdEarnTime = Long.parseLong(sLastRewardAdEarnTime);

		Date currentDate = new Date();
		long currentUnixTime = currentDate.getTime();
		long secondsSinceLastRewardEarn = 0;

		boolean eligible = false;

		if (lLastRewardAdEarnTime > 0)
			secondsSinceLastRewardEarn = (currentUnixTime - lLastRewardAdEarnTime) / 1000;
		else
			eligible = true;

		if (secondsSinceLastRewardEarn >= MyApp.getConstants().REWARD_ADS_EARN_DELAY_SECONDS)
			eligible = true;

    	return eligible;
    }
    
    private void loadRewardedAd() {
    	// Hides any earlier video UI and drops the previous ad before requesting a new one. The UI
    	// reappears only in onAdLoaded, so a failed load leaves the button hidden.
    	removeRewardedVideoUI();
    	
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(this, MyApp.getConstants().ADMOB_REWARDED_AD_UNIT_ID, adRequest, new RewardedAdLoadCallback() {

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
            }

            @Override
            public void onAdLoaded(RewardedAd ad) {
                // The ad must be stored before drawRewardedVideoUI runs, because that method reads
                // the ad's reward amount for the label.
                myRewardedAd = ad;
                myRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                    	shouldRestartMusic = false;
                    	if (MyApp.getIsMusicPlaying()) {
							MyApp.stopPlayingMusic();
							shouldRestartMusic = true;
						}
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        removeRewardedVideoUI();
                        if (shouldRestartMusic && MyApp.getIsMusicPlaying() == false)
        					MyApp.startPlayingMusic(MyApp.getContext());
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // loadUser runs after dismissal, so the effects recorded in
                        // onUserEarnedReward play once the screen is back; no new rewarded ad is
                        // requested here.
                        removeRewardedVideoUI();
                        if (shouldRestartMusic && MyApp.getIsMusicPlaying() == false)
        					MyApp.startPlayingMusic(MyApp.getContext());
                        
                        loadUser();
                    }
                });
                
                drawRewardedVideoUI();
            }
        });
    }
    
    private void removeRewardedVideoUI() {
    	// Does nothing when no ad is held, so the video UI is hidden only when an ad is being
    	// discarded.
    	if (myRewardedAd != null) {
    	
	        if (vwSeparator != null) vwSeparator.setVisibility(View.GONE);
	        if (imgViewVideo != null) imgViewVideo.setVisibility(View.GONE);
	        if (lblVideo != null) lblVideo.setVisibility(View.GONE);
	        
	        myRewardedAd = null;
        }
    }
    
    private void drawRewardedVideoUI() {
		if (vwSeparator != null) vwSeparator.setVisibility(View.VISIBLE);

    	if (imgViewVideo != null) {
    		Drawable d = ContextCompat.getDrawable(this, R.drawable.btn_video);
    		imgViewVideo.setImageDrawable(d);
    		imgViewVideo.setVisibility(View.VISIBLE);
    	}
    	
    	if (lblVideo != null) {
    		// Needs myRewardedAd to be non-null; a reward amount of 10 fills the viewrewardedad
    		// format with 10.
    		int rewardCoins = myRewardedAd.getRewardItem().getAmount();
    		lblVideo.setText(String.format(getString(R.string.viewrewardedad), rewardCoins));
    		lblVideo.setVisibility(View.VISIBLE);
    	}
    }
    
    public void showRewardedAd() {
		if (myRewardedAd != null) {
            myRewardedAd.show(GenericLocation.this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                	Date currentDate = new Date();
					// The reward is added to both score and XP and saved with the earn time, which
					// starts the cooldown checked by isReadyForRewardedAd. Score 120 and XP 40
					// with a reward of 10 become 130 and 50.
					int rewardAmount = rewardItem.getAmount();

					int newScore = currentScore + rewardAmount;
					int newXp = currentXp + rewardAmount;
					long currentUnixTime = currentDate.getTime();

					// Update settings for Score and Xp
					SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString(MyApp.getConstants().PREFS_LAST_UPDATE_TIME, Long.toString(currentUnixTime));
					editor.putString("LAST_REWARD_AD_EARN_TIME", Long.toString(currentUnixTime));
					editor.putString(MyApp.getConstants().PREFS_SCORE, Integer.toString(newScore));
					editor.putString(MyApp.getConstants().PREFS_XP, Integer.toString(newXp));

					// Apply the edits!
					editor.apply();
					currentScore = newScore;
					currentXp = newXp;

					// Kept so that loadUser can play the effect when
					// onAdDismissedFullScreenContent runs.
					previousRewardAmount = rewardAmount;

					// remove video already watched
					removeRewardedVideoUI();
                }
            });
        } else {
            Log.d(TAG, "The rewarded ad wasn't ready yet.");
        }
    }

	public void drawEgg() {
		try {
			// Rebuilds the egg from stored state. The egg starts hidden and not crackable. With
			// CRACK_STATUS 0 or less, a new random trophy egg may be offered; otherwise the stored
			// egg is shown at its crack stage, but only at the stored location. Any exception is
			// logged by the catch.
			imgViewEgg.clearAnimation();
			imgViewEgg.setVisibility(View.GONE);
			isEggCrackable = false;

			SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);

			String sCrackStatus = settings.getString("CRACK_STATUS", "0");
			String sCrackTime = settings.getString("CRACK_TIME", "0");
			String sCrackTrophyId = settings.getString("CRACK_TROPHY_ID", "0");
			String sCrackLocationId = settings.getString("CRACK_LOCATION_ID", "0");
			String sTrophyStatus = settings.getString("TROPHY_STATUS", "0");

			// "0" and missing values short-circuit to 0 without parsing; any other non-numeric
			// text throws, and the catch ends the method.
			int iCrackStatus = sCrackStatus.equals("0") ? 0 : Integer.parseInt(sCrackStatus);
			long lCrackTime = sCrackTime.equals("0") ? 0 : Long.parseLong(sCrackTime);

			Date currentDate = new Date();
			long currentUnixTime = currentDate.getTime();
			// With no crack time stored this is the whole epoch time in seconds; every check that
			// uses it also requires lCrackTime > 0.
			long elapsedCrackTimeSeconds = (currentUnixTime - lCrackTime) / 1000;

			currentTrophyStatus = 0;
			if (sTrophyStatus.equals("0") == false) currentTrophyStatus = Long.parseLong(sTrophyStatus);

			if (iCrackStatus <= 0) {

				// Randomly choose a TrophyCharacter not yet unlocked by the user
				TrophyCharacter randomTrophyCharacter = getRandomTrophyCharacter();

				// getRandomTrophyCharacter returns null on three draws in four, and when no
				// character qualifies; in both cases no egg is shown.
				if (randomTrophyCharacter != null) {

					currentTrophyCharacterId = randomTrophyCharacter.getId();

					Drawable d = ContextCompat.getDrawable(MyApp.getContext(), randomTrophyCharacter.getResourceEggDrawableId());
					imgViewEgg.setImageDrawable(d);
					// In this branch the crack count shown in the content description is the
					// stored status, 0 unless a negative value was saved.
					String sCrackImageText = String.format(getString(R.string.xcracks), iCrackStatus);
				    imgViewEgg.setContentDescription(getString(randomTrophyCharacter.getResourceEggDescriptionId()) + sCrackImageText); 
					imgViewEgg.setVisibility(View.VISIBLE);

					isEggCrackable = true;
				}
			} else {
				
				int iCrackLocationId = Integer.parseInt(sCrackLocationId);

                // Any stored location other than 135, 136 or 137 is replaced with
                // DEFAULT_LOCATION_ID and written back, so the egg then belongs to the default
                // location.
                if (iCrackLocationId != 135 && iCrackLocationId != 136 && iCrackLocationId != 137) {
                    iCrackLocationId = MyApp.getConstants().DEFAULT_LOCATION_ID;

                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("CRACK_LOCATION_ID", Integer.toString(iCrackLocationId));

                    // Apply the edits!
                    editor.apply();
                }

                // At any other location the egg stays hidden and not crackable.
                if (iCrackLocationId == currentLocation.getId()) {
                    currentTrophyCharacterId = Long.parseLong(sCrackTrophyId);
                    TrophyCharacter trophyChar = getTrophyCharacterbyId(currentTrophyCharacterId);
                    // The drawable name combines the container type value with the crack stage;
                    // type 2 at stage 1 gives "egg2_1". That name must be in the egg resource
                    // list, otherwise the lookup returns null and the next line throws into the
                    // catch.
                    String sEggResourceName = String.format(Locale.US, "egg%d_%d", trophyChar.getContainerType().getValue(), iCrackStatus);
                    ResourceTuple resTuple = getEggResourceTuplebyName(sEggResourceName);

                    Drawable d = ContextCompat.getDrawable(MyApp.getContext(), resTuple.getResourceId());
                    imgViewEgg.setImageDrawable(d);
                    String sCrackImageText = String.format(getString(R.string.xcracks), iCrackStatus);
                    imgViewEgg.setContentDescription(getString(trophyChar.getResourceEggDescriptionId()) + sCrackImageText);
                    imgViewEgg.setVisibility(View.VISIBLE);

                    // Stage n needs EGG_CRACK_DELAY_SECONDS × n seconds since CRACK_TIME; with a
                    // 600 s delay, stage 2 becomes crackable 1200 s after the last crack. The long
                    // cast keeps the product in long arithmetic.
                    if (lCrackTime > 0 && elapsedCrackTimeSeconds >= ((long) MyApp.getConstants().EGG_CRACK_DELAY_SECONDS * iCrackStatus)) {
                        isEggCrackable = true;
                    }
                }
			}
		}
		catch (Exception ex) {
			Log.e(TAG, "##drawEgg ex: " + ex.getMessage());
		}
	}

	/**
	 * Linear search by resource name; returns null when no entry matches.
	 */
	private ResourceTuple getEggResourceTuplebyName(String resourceName) {

		ResourceTuple[] resTupleList = MyApp.getConstants().getEggResourceList();
		ResourceTuple resTuple = null;

		for (int i = 0; i < resTupleList.length; i++) {

			resTuple = resTupleList[i];
			if (resourceName.equals(resTuple.getResourceName())) return resTuple;
		}

		return null;
	}

	/**
	 * Offers an egg one time in four. When nextInt(4) is 0, it shuffles the trophy list in place
	 * and returns the first character whose bit is clear in currentTrophyStatus and whose minimum
	 * XP is at most currentXp. Otherwise, or when nothing qualifies, it returns null.
	 */
	private TrophyCharacter getRandomTrophyCharacter() {
	    Random randomGenerator = new Random();
        int randomValue = randomGenerator.nextInt(4);
        if (randomValue == 0) {
            TrophyCharacter[] trophyCharList = MyApp.getConstants().getTrophyCharacterList();
            // Fisher-Yates: i runs from the last index down to 1 and swaps with a random index in
            // 0..i, so every order is equally likely.
            for (int i = trophyCharList.length - 1; i > 0; i--) {
                int index = randomGenerator.nextInt(i + 1);
                // Simple swap
                TrophyCharacter trophyCharacter = trophyCharList[index];
                trophyCharList[index] = trophyCharList[i];
                trophyCharList[i] = trophyCharacter;
            }

            for (int i = 0; i < trophyCharList.length; i++) {
				TrophyCharacter trophyCharacter = trophyCharList[i];

				// The AND is 0 when this trophy's bit is clear in the mask, meaning it is not
				// unlocked yet.
				if ((trophyCharacter.getId() & currentTrophyStatus) <= 0 &&
						trophyCharacter.getMinimumXp() <= currentXp) return trophyCharacter;
			}
        }

        return null;
    }

    /**
     * Linear search by id; returns null when no character has that id.
     */
    private TrophyCharacter getTrophyCharacterbyId(long characterId) {
        TrophyCharacter[] trophyCharList = MyApp.getConstants().getTrophyCharacterList();
        TrophyCharacter trophyCharacter = null;

        for (int i = 0; i < trophyCharList.length; i++) {
            trophyCharacter = trophyCharList[i];
            if (trophyCharacter.getId() == characterId) return trophyCharacter;
        }

        return null;
    }
	
	/**
	 * Each tap moves the egg along: status 0 starts it at 1, statuses 1 and 2 advance one stage
	 * once the delay has passed, and status 3 or higher hatches it after its delay. An early tap
	 * in a started stage shakes the egg and shows the time left.
	 */
	private void crackEgg() {
		try {
			Utils utilities = new Utils();
			SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);

			String sCrackStatus = settings.getString("CRACK_STATUS", "0");
			String sCrackTime = settings.getString("CRACK_TIME", "0");
			String sTrophyStatus = settings.getString("TROPHY_STATUS", "0");

			int iCrackStatus = sCrackStatus.equals("0") ? 0 : Integer.parseInt(sCrackStatus);
			long lCrackTime = sCrackTime.equals("0") ? 0 : Long.parseLong(sCrackTime);

			Date currentDate = new Date();
			long currentUnixTime = currentDate.getTime();
			long elapsedCrackTimeSeconds = (currentUnixTime - lCrackTime) / 1000;

			long lTrophyStatus = 0;
			if (sTrophyStatus.equals("0") == false) lTrophyStatus = Long.parseLong(sTrophyStatus);

			if (iCrackStatus >= 3) {
				if (lCrackTime > 0 &&
						elapsedCrackTimeSeconds >= ((long) MyApp.getConstants().EGG_CRACK_DELAY_SECONDS * iCrackStatus)) {

                    TrophyCharacter trophyCharacter = getTrophyCharacterbyId(currentTrophyCharacterId);


					int score = currentScore + trophyCharacter.getAward();
					int xp = currentXp + trophyCharacter.getAward();

					// Adding the id sets this trophy's bit. That equals an OR because an egg is
					// only started while its bit is clear, which is checked when status 0 becomes
					// 1.
					currentTrophyStatus = lTrophyStatus + currentTrophyCharacterId;

					// reset the egg state in settings
					SharedPreferences.Editor editor = settings.edit();
					// Setting all four egg keys to "0" returns the cycle to status 0, so the next
					// drawEgg may offer a new random egg.
					editor.putString("CRACK_STATUS", "0");
					editor.putString("CRACK_TROPHY_ID", "0");
                    editor.putString("CRACK_LOCATION_ID", "0");
					editor.putString("CRACK_TIME", "0");
					editor.putString(MyApp.getConstants().PREFS_SCORE, Integer.toString(score));
					editor.putString(MyApp.getConstants().PREFS_XP, Integer.toString(xp));
					editor.putString("TROPHY_STATUS", Long.toString(currentTrophyStatus));
					editor.putString(MyApp.getConstants().PREFS_LAST_UPDATE_TIME, Long.toString(currentDate.getTime()));

					// Apply the edits!
					editor.apply();
					currentScore = score;
					currentXp = xp;

					playSoundsAsync(R.raw.powerup1);

					// Effects start at the egg's horizontal center, half its height above its top,
					// the same rule as in releaseParticlesWithAward.
					int iCenteredX = imgViewEgg.getWidth() / 2;
					int iCenteredY = imgViewEgg.getHeight() / 2;

					int iImageX = utilities.getRelativeLeft(imgViewEgg) + iCenteredX;
					int iImageY = utilities.getRelativeTop(imgViewEgg) - iCenteredY;

					showParticlesView(R.drawable.star, ParticleDirection.Disperse, iImageX, iImageY);
					showFlyingTextView("+" + Integer.toString(trophyCharacter.getAward()), ParticleDirection.Disperse, iImageX, iImageY);

					imgViewEgg.setVisibility(View.GONE);
					showTrophyView(trophyCharacter);

					// 0 marks that no egg is chosen until drawEgg picks another.
					currentTrophyCharacterId = 0;
					imgViewEgg.clearAnimation();
					imgViewEgg.setVisibility(View.GONE);
				} else {
					playSoundsAsync(R.raw.generic_wait);
					Animation anim;
					anim = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.shake);
					imgViewEgg.startAnimation(anim);

					// Remaining time is rounded up to whole minutes by adding 1 after truncation:
					// 125 s left gives 2 + 1 = 3 minutes, and 0 to 59 s gives 1.
					long remainingDelaySeconds = (((long) MyApp.getConstants().EGG_CRACK_DELAY_SECONDS * iCrackStatus) - elapsedCrackTimeSeconds);
					long remainingDelayMinutes = (remainingDelaySeconds / 60) + 1;

					String sWaitFormat = getString(R.string.pleasewaitxminutes);

					String msg = String.format(sWaitFormat, remainingDelayMinutes);

					Toast.makeText(MyApp.getContext(), msg, Toast.LENGTH_SHORT).show();
				}
			} else if (iCrackStatus <= 0) {

				// A new egg starts only at a location with a positive id and for a trophy not yet
				// unlocked; otherwise the tap does nothing.
				if (currentLocation.getId() > 0 && (currentTrophyCharacterId & currentTrophyStatus) <= 0) {
					// save CRACK_TIME

					currentUnixTime = currentDate.getTime();
					int score = currentScore + MyApp.getConstants().EGG_CRACK_AWARD;
					int xp = currentXp + MyApp.getConstants().EGG_CRACK_AWARD;

					SharedPreferences.Editor editor = settings.edit();
					editor.putString("CRACK_STATUS", "1");
					editor.putString("CRACK_TROPHY_ID", Long.toString(currentTrophyCharacterId));
                    editor.putString("CRACK_LOCATION_ID", Integer.toString(currentLocation.getId()));
					editor.putString("CRACK_TIME", Long.toString(currentUnixTime));
					editor.putString(MyApp.getConstants().PREFS_SCORE, Integer.toString(score));
					editor.putString(MyApp.getConstants().PREFS_XP, Integer.toString(xp));
					editor.putString(MyApp.getConstants().PREFS_LAST_UPDATE_TIME, Long.toString(currentDate.getTime()));
					// Apply the edits!
					editor.apply();
					currentScore = score;
					currentXp = xp;

					playSoundsAsync(R.raw.eating_egg);

					int iCenteredX = imgViewEgg.getWidth() / 2;
					int iCenteredY = imgViewEgg.getHeight() / 2;

					int iImageX = utilities.getRelativeLeft(imgViewEgg) + iCenteredX;
					int iImageY = utilities.getRelativeTop(imgViewEgg) - iCenteredY;

					showParticlesView(R.drawable.star, ParticleDirection.Disperse, iImageX, iImageY);
					showFlyingTextView("+" + Integer.toString(MyApp.getConstants().EGG_CRACK_AWARD), ParticleDirection.Disperse, iImageX, iImageY);

					// apply updates the in-memory preferences at once, so drawEgg reads the new
					// status 1 immediately.
					drawEgg();
				}
			} else {
				if (lCrackTime > 0 &&
						elapsedCrackTimeSeconds >= ((long) MyApp.getConstants().EGG_CRACK_DELAY_SECONDS * iCrackStatus)) {

					// Going from stage n to n+1 resets CRACK_TIME, so the next wait is measured
					// from this tap and lasts the delay × (n+1).
					iCrackStatus++;
					currentUnixTime = currentDate.getTime();
					int score = currentScore + MyApp.getConstants().EGG_CRACK_AWARD;
					int xp = currentXp + MyApp.getConstants().EGG_CRACK_AWARD;

					// save CRACK_TIME in settings
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("CRACK_STATUS", Integer.toString(iCrackStatus));
					editor.putString("CRACK_TIME", Long.toString(currentUnixTime));
					editor.putString(MyApp.getConstants().PREFS_SCORE, Integer.toString(score));
					editor.putString(MyApp.getConstants().PREFS_XP, Integer.toString(xp));
					editor.putString(MyApp.getConstants().PREFS_LAST_UPDATE_TIME, Long.toString(currentDate.getTime()));

					// Apply the edits!
					editor.apply();
					currentScore = score;
					currentXp = xp;

					playSoundsAsync(R.raw.eating_egg);

					int iCenteredX = imgViewEgg.getWidth() / 2;
					int iCenteredY = imgViewEgg.getHeight() / 2;

					int iImageX = utilities.getRelativeLeft(imgViewEgg) + iCenteredX;
					int iImageY = utilities.getRelativeTop(imgViewEgg) - iCenteredY;

					showParticlesView(R.drawable.star, ParticleDirection.Disperse, iImageX, iImageY);
					showFlyingTextView("+" + Integer.toString(MyApp.getConstants().EGG_CRACK_AWARD), ParticleDirection.Disperse, iImageX, iImageY);

					drawEgg();
					// An interstitial is tried after each intermediate crack, but not when an egg
					// starts or hatches.
					showInterstitial();
				} else {
					playSoundsAsync(R.raw.generic_wait);
					Animation anim;
					anim = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.shake);
					imgViewEgg.startAnimation(anim);

					long remainingDelaySeconds = (((long) MyApp.getConstants().EGG_CRACK_DELAY_SECONDS * iCrackStatus) - elapsedCrackTimeSeconds);
					long remainingDelayMinutes = (remainingDelaySeconds / 60) + 1;

					String sWaitFormat = getString(R.string.pleasewaitxminutes);

					String msg = String.format(sWaitFormat, remainingDelayMinutes);

					Toast.makeText(MyApp.getContext(), msg, Toast.LENGTH_SHORT).show();
				}
			}
		}
		catch (Exception ex) {
			Log.e(TAG, "##crackEgg ex: " + ex.getMessage());
		}
	}
	
	// code to take the full screenshot
	private Bitmap takeScreenShot(View view) {
		// The bitmap matches the view's current size, so the view must be laid out. A zero width
		// or height makes createBitmap throw, and shareScreenshot's catch logs it.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);		
		
		return bitmap;
	}    
	
	/**
	 * Captures locationView1, writes it as a PNG in the cache directory and offers it through a
	 * send chooser. The subject is built from the app name and the location title, both empty when
	 * currentLocation is null.
	 */
	protected void shareScreenshot() {
		try {
			
			Log.d(TAG, "#### call shareImage ####");
			
			String locationName = "";
			String locationTitle = "";
			if (currentLocation != null) {
				locationName = currentLocation.getName();
				locationTitle = getString(currentLocation.getResId());
			}
			
			Bitmap image1 = takeScreenShot(locationView1);

			Date currentDate = new Date();

			// Text inside single quotes is literal in the pattern, so the location name is kept as
			// is. hh is the 12-hour hour, so 14:05:09 is written as 02:05:09.
			final CharSequence fileName = DateFormat.format("'OTREE_" + locationName + "'_yyyy-MM-dd_hh:mm:ss.png", currentDate);
			
			copyFileCacheDir(image1, fileName.toString());
		
		    Intent shareIntent = new Intent(Intent.ACTION_SEND);
		    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    
		    shareIntent.setType("image/png");
		    
		    // The URI ends with the same file name just written to the cache directory.
		    final String cpfile = "content://com.ralsavo.android.orangetree.media/img/" + fileName.toString();
		    
		    shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, 
		    		Uri.parse(cpfile));
		    
		    // Grants the receiving app read access to the shared URI.
		    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		    
		    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.appName) + " - " + locationTitle);
           
            // The body text is the app name followed by a link built from this package name.
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, String.format("%s\n\nhttps://play.google.com/store/apps/details?id=%s", 
            		getString(R.string.appName), getPackageName()));
		    		    
		    startActivity(Intent.createChooser(shareIntent, getString(R.string.howtoshare)));
	    } catch (Exception ex) {
			Log.e(TAG, "Exception shareImage", ex);
	    }
	}	
	
	/**
	 * Writes the bitmap as a PNG to the named cache file, creating or truncating it; PNG is
	 * lossless, so the quality value of 100 has no effect. IO errors are logged, and the stream is
	 * closed in finally whether or not the write succeeded.
	 */
	private void copyFileCacheDir(Bitmap bitmap, String dsfilename) {
		
		OutputStream output = null;
		try {
			File cacheDir = getCacheDir();
			// For creating new file under cache dir and then write using OuputStream object.
			File dsFile = new File(cacheDir, dsfilename);
			output = Files.newOutputStream(Paths.get(dsFile.getAbsolutePath()));

			bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
			output.flush();

		} catch (IOException e) {
			Log.e(TAG, "Exception in copyFileCacheDir", e);
		} finally {
			try {
				if (output != null) output.close();
			} catch (IOException e) {
				Log.e(TAG, "Exception in copyFileCacheDir", e);
			}
		}
	}
	
	/**
	 * Returns the first location with this id, or null when the array is null, empty or has no
	 * match.
	 */
	protected Location getLocationById(int _id) {
		Location returnValue = null;
		
		if (locationArr != null) {
			if (locationArr.length > 0) {
				for (int i = 0; i < locationArr.length; i++) {
					if (locationArr[i].getId() == _id) {
						returnValue = locationArr[i];
						break;
					}
				}
			}
		}
		
		return returnValue;
	}
	
	/**
	 * Linear search of the constants' character list; returns null when no id matches.
	 */
	public com.ralsavo.android.orangetree.entities.Character getCharacterById(int id) {
		com.ralsavo.android.orangetree.entities.Character returnValue = null;
		
		com.ralsavo.android.orangetree.entities.Character[] characterList = MyApp.getConstants().getCharacterList();
		
		for (int i = 0; i < MyApp.getConstants().getCharacterList().length; i++) {
			com.ralsavo.android.orangetree.entities.Character character = characterList[i];
			if (character.getId() == id) {
				returnValue = character;
				break;
			}
		}
		
		return returnValue;
	}	
	
	/**
	 * Shows a single hand image in roomView at the given margins, replacing any earlier one.
	 * finger_left2 is used when the character's type has the Black bit, finger_left1 otherwise or
	 * for a null character. The view takes the drawable's intrinsic size, a 4 s timer removes it,
	 * and a scale animation starts 300 ms later.
	 */
	public void showHand(com.ralsavo.android.orangetree.entities.Character _character, int _left, int _top) {
		FrameLayout layout = findViewById(R.id.roomView); 
		
		if (imgViewHand != null) {
			layout.removeView(imgViewHand);
			imgViewHand = null;
		}
		
		Resources res = MyApp.getContext().getResources();
		
		imgViewHand = new android.widget.ImageView(getApplicationContext());
		
		int intrinsicwidth = 0;
		int intrinsicheight = 0;
		Drawable d;
		if (_character != null) {
			if ((_character.getType() & CharacterType.Black.getValue()) > 0) {
				d = res.getDrawable(R.drawable.finger_left2, null);
			} else {
				d = res.getDrawable(R.drawable.finger_left1, null);
			}
		} else {
			d = res.getDrawable(R.drawable.finger_left1, null);
		}
		
		intrinsicwidth = d.getIntrinsicWidth();
		intrinsicheight = d.getIntrinsicHeight();
		
		imgViewHand.setImageDrawable(d);
		
		// Add the ImageView to the layout.
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(intrinsicwidth, intrinsicheight);
		params.leftMargin = _left;
		params.topMargin = _top;
		layout.addView(imgViewHand, params);
		
		tmrHand = new CountDownTimer(4000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
            	layout.removeView(imgViewHand);
            }
        }.start();
        
        startHandScaleAnimation();
	}
		
	private void startHandScaleAnimation() {
		// The no-argument Handler uses the calling thread's looper, so this must be called from
		// the UI thread.
		new Handler().postDelayed(startHandScaleAnimationRunnable, 300);
	}	
	
	/**
	 * Counts not-enough-points events in PREFS_NEP_COUNT. Each call adds one; on reaching
	 * NEP_MAX_COUNT_IAP_TRIGGER it opens IAPActivity and resets the count to 0, otherwise it shows
	 * a toast naming the item. With a trigger of 3, the first two calls show a toast and the third
	 * opens the store.
	 */
	public void showNEPFeedback(String itemDescription) {
		SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
		
		String sNepCount = settings.getString(MyApp.getConstants().PREFS_NEP_COUNT, "0");
		
		int iNepCount = (sNepCount.equals("0")) ? 0 : Integer.parseInt(sNepCount);
		iNepCount++;
		
		if (iNepCount >= MyApp.getConstants().NEP_MAX_COUNT_IAP_TRIGGER) {
			String packageName = getPackageName();
            Intent iapIntent = new Intent();
            iapIntent.setClassName(packageName, packageName + ".IAPActivity");
            iapIntent.putExtra("source", "NEP-GenericLocation");
            startActivity(iapIntent);
            iNepCount = 0;
		} else {
			Toast.makeText(MyApp.getContext(), String.format(getString(R.string.notEnoughPointsToPurchaseX), itemDescription), Toast.LENGTH_SHORT).show();
		}
		
		// Update settings for NEP stats
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(MyApp.getConstants().PREFS_NEP_COUNT, Integer.toString(iNepCount));

		// Apply the edits!
		editor.apply();
	}	
	
	/**
	 * Carries one sound resource id to the background thread started by playSoundsAsync.
	 */
	private class SoundPlayer implements Runnable {
		private final int playingResId;

		public  SoundPlayer( int resId) {
			this.playingResId = resId;
		}

		@Override public void run() {
			playSounds(playingResId);
		}
	}

	/**
	 * Plays unless CONF_SOUNDS is "OFF"; a missing value counts as "ON". It runs on the
	 * playSoundsAsync thread, replaces the reference in mp, and onCompletion frees the player when
	 * the sound ends.
	 */
	private void playSounds(int iResId) {
		try {

			SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
			String sConfSounds = settings.getString("CONF_SOUNDS", "ON");
			if (sConfSounds.equals("OFF") == false) {
				mp = MediaPlayer.create(getBaseContext(), iResId);
				mp.setOnCompletionListener(this);
				mp.start();
			}

		}
		catch (Exception ex) {
            Log.e(TAG, "Exception playing sounds", ex);
		}
	}
	
	/**
	 * Inflates the trophy layout, centers it on the screen and removes it after 6 s. An animation
	 * resource id above 0 becomes the background and is started as an AnimationDrawable; otherwise
	 * the static trophy drawable gets the scale3 animation.
	 */
	private void showTrophyView(TrophyCharacter trophyCharacter) {

		FrameLayout layout = findViewById(R.id.roomView);

		LayoutInflater inflater = getLayoutInflater();
		final View v = inflater.inflate(R.layout.trophysteps, layout, false);

		final android.widget.ImageView trophyImageView = v.findViewById(R.id.imgViewTrophySteps);

        int resAnimationId = trophyCharacter.getResourceAnimationId();
        if (resAnimationId > 0) {
		    trophyImageView.setBackgroundResource(resAnimationId);
		} else {
            Context ctx = MyApp.getContext();
            Drawable d = ContextCompat.getDrawable(ctx, trophyCharacter.getResourceTrophyStaticDrawableId());
            trophyImageView.setImageDrawable(d);
        }

		Utils util = new Utils();
		// The cast applies to getDefaultDensity's result before the multiplication, so a density
		// of 2.75 becomes 2 and the view is 360 px square.
		int width = (int) util.getDefaultDensity() * 180;
		int height = (int) util.getDefaultDensity() * 180;
		
		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		int iCenteredRelativeX = displaymetrics.widthPixels / 2;
		int iCenteredRelativeY = displaymetrics.heightPixels / 2;
		int iCenteredControlX = params.width / 2;
		int iCenteredControlY = params.height / 2;
		// Centering uses the display size, not the layout's: on a 1080 × 1920 display, a 360 px
		// view gets margins 360 and 780.
		params.leftMargin = iCenteredRelativeX - iCenteredControlX;
		params.topMargin = iCenteredRelativeY - iCenteredControlY;
		layout.addView(v, params);
		tmrTrophy = new CountDownTimer(6000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
            	layout.removeView(v);
            }
        }.start();

        if (resAnimationId > 0) {
            // Get the background, which has been compiled to an AnimationDrawable object.
            AnimationDrawable trophyAnimation = (AnimationDrawable)trophyImageView.getBackground();

            trophyAnimation.start();
        } else {
            Animation anim = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.scale3);
            trophyImageView.startAnimation(anim);
        }
	}	
	
	/**
	 * Adds three copies of the image at the start point in roomView, each 24 density units square
	 * with the same int cast as showTrophyView. For Disperse, the copies slide by multiples of
	 * their own size over 1200 ms, and a matching 1200 ms timer removes them. Any other direction
	 * leaves the copies still until they are removed.
	 */
	public void showParticlesView(int _resourceId, 
			ParticleDirection _direction, int _startingLeft, int _startingTop) {

		// Create new ImageViews
		android.widget.ImageView ImgViewParticle1 = new android.widget.ImageView(getApplicationContext());
		android.widget.ImageView ImgViewParticle2 = new android.widget.ImageView(getApplicationContext());
        android.widget.ImageView ImgViewParticle3 = new android.widget.ImageView(getApplicationContext());

        ImgViewParticle1.setImageResource(_resourceId);
        ImgViewParticle2.setImageResource(_resourceId);
        ImgViewParticle3.setImageResource(_resourceId);
        
		// Add the ImageViews to the layout.
		FrameLayout rootView = findViewById(R.id.roomView);

		Utils util = new Utils();
		int width = (int) util.getDefaultDensity() * 24;
		int height = (int) util.getDefaultDensity() * 24;

		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		params.leftMargin = _startingLeft;
		params.topMargin = _startingTop;

		rootView.addView(ImgViewParticle1, params);
		rootView.addView(ImgViewParticle2, params);
        rootView.addView(ImgViewParticle3, params);
        
		tmrParticle = new CountDownTimer(1200, 300) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
            	rootView.removeView(ImgViewParticle1);
            	rootView.removeView(ImgViewParticle2);
                rootView.removeView(ImgViewParticle3);
            }
        }.start();
		
		final float deltaY1;
		final float deltaY2;
        final float deltaY3;

		DecelerateInterpolator DI = new DecelerateInterpolator();

		if (_direction == ParticleDirection.Disperse) {
			// RELATIVE_TO_SELF values are multiples of the view's size: at 48 px, the first star
			// ends 96 px right and 240 px up, and the third 240 px right and 96 px up.
			deltaY1 = -5.0f;
			deltaY2 = -4.0f;
            deltaY3 = -2.0f;
			
			TranslateAnimation translation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 2.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, deltaY1);
			TranslateAnimation translation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 4.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, deltaY2);
            TranslateAnimation translation3 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 5.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, deltaY3);
			translation1.setDuration(1200);
			translation1.setRepeatCount(0);
			translation1.setInterpolator(DI);
		    // fillAfter keeps each copy at its end point until the timer removes it.
		    translation1.setFillAfter(true);
		    
		    translation2.setDuration(1200);
			translation2.setRepeatCount(0);
			translation2.setInterpolator(DI);			
			translation2.setFillAfter(true);
			
			translation3.setDuration(1200);
			translation3.setRepeatCount(0);
			translation3.setInterpolator(DI);			
			translation3.setFillAfter(true);
			
            ImgViewParticle1.startAnimation(translation1);
            ImgViewParticle2.startAnimation(translation2);
            ImgViewParticle3.startAnimation(translation3);
		}
	}	
	
	/**
	 * Works like showParticlesView, but the three views share one bitmap of the text, drawn by
	 * util.textAsBitmap with the fst_b.ttf asset at size 20, and each view takes that bitmap's
	 * size.
	 */
	private void showFlyingTextView(String _text,
			ParticleDirection _direction, int _startingLeft, int _startingTop) {

		// Create new ImageViews
		android.widget.ImageView ImgViewParticle1 = new android.widget.ImageView(getApplicationContext());
		android.widget.ImageView ImgViewParticle2 = new android.widget.ImageView(getApplicationContext());
        android.widget.ImageView ImgViewParticle3 = new android.widget.ImageView(getApplicationContext());
        
        Typeface customFont = Typeface.createFromAsset(getAssets(), "fst_b.ttf");
        
        Utils util = new Utils();
        Bitmap b = util.textAsBitmap(_text, customFont, 20);
        ImgViewParticle1.setImageBitmap(b);
        ImgViewParticle2.setImageBitmap(b);
        ImgViewParticle3.setImageBitmap(b);
        
		// Add the ImageViews to the layout.
		FrameLayout rootView = findViewById(R.id.roomView);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(b.getWidth(), b.getHeight());
		params.leftMargin = _startingLeft;
		params.topMargin = _startingTop;

		rootView.addView(ImgViewParticle1, params);
		rootView.addView(ImgViewParticle2, params);
        rootView.addView(ImgViewParticle3, params);
        
		tmrFlyingText = new CountDownTimer(1200, 300) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
            	rootView.removeView(ImgViewParticle1);
            	rootView.removeView(ImgViewParticle2);
                rootView.removeView(ImgViewParticle3);
            }
        }.start();
		
		final float deltaY1;
		final float deltaY2;
        final float deltaY3;

		DecelerateInterpolator DI = new DecelerateInterpolator();

		if (_direction == ParticleDirection.Disperse) {
			// Offsets are multiples of the text bitmap's size: for a 60 × 30 px bitmap, the second
			// copy ends 360 px right and 120 px up.
			deltaY1 = -6.0f;
			deltaY2 = -4.0f;
            deltaY3 = -1.0f;
			
			TranslateAnimation translation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 2.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, deltaY1);
			TranslateAnimation translation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 6.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, deltaY2);
            TranslateAnimation translation3 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 7.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, deltaY3);
			translation1.setDuration(1200);
			translation1.setRepeatCount(0);
			translation1.setInterpolator(DI);
		    translation1.setFillAfter(true);
		    
		    translation2.setDuration(1200);
			translation2.setRepeatCount(0);
			translation2.setInterpolator(DI);			
			translation2.setFillAfter(true);
			
			translation3.setDuration(1200);
			translation3.setRepeatCount(0);
			translation3.setInterpolator(DI);			
			translation3.setFillAfter(true);
			
            ImgViewParticle1.startAnimation(translation1);
            ImgViewParticle2.startAnimation(translation2);
            ImgViewParticle3.startAnimation(translation3);
		}
	}
	
	/**
	 * Frees the player that finished, which is the parameter, not necessarily the one held in the
	 * mp field.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mp != null) {
			mp.reset();
			mp.release();
		}
	}

    /**
     * Static, so the backup thread holds no reference to the activity; it works with the
     * application context.
     */
    private static class BackupInitializer implements Runnable {
        @Override public void run() {
            Utils util = new Utils();
            util.backupData(MyApp.getContext());
        }
    }

	/**
	 * Each call starts its own thread and returns at once.
	 */
	public void backupDataAsync() {
        BackupInitializer bi = new BackupInitializer();
        new Thread(bi).start();
    }
	
	/**
	 * Each sound gets its own thread, so MediaPlayer.create and start run off the caller's thread.
	 */
	public void playSoundsAsync(int resId) {
		SoundPlayer sp = new SoundPlayer(resId);
		new Thread(sp).start();
	}

	private void releaseMediaPlayer() {
		// Release happens 50 ms later on this thread's looper and uses whatever player mp holds at
		// that time.
		new Handler().postDelayed(releaseMediaPlayerRunnable, 50);
	}
	
	@Override 
    public boolean onCreateOptionsMenu(Menu menu) { 
        MenuInflater inflater = getMenuInflater();
        // TV devices get the full_tv menu resource; all other devices get full.
        if (MyApp.isTV() == false)
        	inflater.inflate(R.menu.full, menu);
    	else
    		inflater.inflate(R.menu.full_tv, menu);
        return true; 
    }
	
	@Override 
	public boolean onOptionsItemSelected (MenuItem item) {
		
		String packageName = getPackageName();
        Intent navigationIntent = new Intent();

		int itemId = item.getItemId();
		// Home brings an existing Main to the front and clears the activities above it; every
		// other item just starts its screen by class name in this package.
		if (itemId == android.R.id.home) {
			navigationIntent.setClassName(packageName, packageName + ".Main"); // home is Main
			navigationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(navigationIntent);
            return true;
		}

		if (itemId == R.id.main) {
			navigationIntent.setClassName(packageName, packageName + ".Main");
			startActivity(navigationIntent);
			return true;
		}
		if (itemId == R.id.tools) {
			navigationIntent.setClassName(packageName, packageName + ".Tools");
			startActivity(navigationIntent);
			return true;
		}
		if (itemId == R.id.clothesstore) {
			navigationIntent.setClassName(packageName, packageName + ".ClothesStore");
			startActivity(navigationIntent);
			return true;
		}
		if (itemId == R.id.careactions) {
			navigationIntent.setClassName(packageName, packageName + ".CareActions");
			startActivity(navigationIntent);
			return true;
		}
		if (itemId == R.id.room) {
			navigationIntent.setClassName(packageName, packageName + ".Room");
			startActivity(navigationIntent);
			return true;
		}
		if (itemId == R.id.basement) {
			navigationIntent.setClassName(packageName, packageName + ".Basement");
			startActivity(navigationIntent);
			return true;
		}
		if (itemId == R.id.deck) {
			navigationIntent.setClassName(packageName, packageName + ".Deck");
			startActivity(navigationIntent);
			return true;
		}
		if (itemId == R.id.trophylist) {
			navigationIntent.setClassName(packageName, packageName + ".TrophyList");
			startActivity(navigationIntent);
			return true;
		}
		if (itemId == R.id.account) {
			navigationIntent.setClassName(packageName, packageName + ".Settings");
			startActivity(navigationIntent);
			return true;
		}
		if (itemId == R.id.about) {
			navigationIntent.setClassName(packageName, packageName + ".About");
			startActivity(navigationIntent);
			return true;
		}

		return super.onOptionsItemSelected(item); 
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
    }		

	private void setImage(Drawable drawable) {
		// The location image is set as the view's background, separate from the image source set
		// in onCreate.
		locationView1.setBackground(drawable);
		locationView1.setAdjustViewBounds(true);
	}

	public void addLocationAnimation(final AnimationDrawable animationDrawable, int iLayerIndex) {
		locationView1.addLayer(iLayerIndex, animationDrawable);
		// Posting defers start() to the UI thread's queue, after the layer has been added and
		// pending view work has run.
		locationView1.post(new Runnable() {
			public void run() {
				animationDrawable.start();
			}
		});
    }

    public void removeLocationAnimation() {
	    locationView1.removeAllLayers();
    }

	/**
	 * Uses the bitmap from the memory cache when present; otherwise it downloads, caches and
	 * applies it. methodparam runs after the image is set in either path, and not at all when the
	 * download yields null; exceptions it throws are only logged.
	 */
	public void setLocationImageWithUrl(final String strUrl, final Callable<Void> methodparam)  {
        // use the image from the MemoryCache if it is there

        Bitmap bitmap = MyApp.getBitmapFromMemCache(strUrl);
        final Resources res = getResources();

        if (bitmap != null) {
            Drawable drawable = new BitmapDrawable(res, bitmap);
            setImage(drawable);

            try {
				methodparam.call();
			}
			catch (Exception ex) {
				Log.e(TAG, ex.toString());
			}
        } else {
            // in case if the image was not stored in the MemoryCache
            // we need to download it first, and add it.

            downloadImageFromUrl(strUrl, new DownloadImageCallbackInterface() {
                @Override
                public void onDownloadFinished(Bitmap bitmap) {
                    if (bitmap != null) {
                        MyApp.addBitmapToMemoryCache(strUrl, bitmap);
                        Drawable drawable = new BitmapDrawable(res, bitmap);
                        setImage(drawable);

                        try {
                            methodparam.call();
                        }
                        catch (Exception ex) {
                            Log.e(TAG, ex.toString());
                        }
                    }
                }
            });
        }
    }

    private void downloadImageFromUrl(String imageURL, DownloadImageCallbackInterface dic) {
        // The task holds the callback and is started with the URL.
        DownloadImageTask downloadImage = new DownloadImageTask(dic);
        downloadImage.execute(imageURL);
    }		
}
