/*
 * Runs a points store where the saved character buys socks, clothes, shoes and hats, each kind
 * kept in preferences as a bitmask of owned option ids. onResume reads the character, score and
 * masks through loadUser, and drawButtons builds one row of tiles for socks, one for clothes and
 * one for shoes, each tile tagged with its Option. A click, or a D-pad centre press, reaches
 * purchaseCostumeOption, which reads preferences again and checks ownership, price and the
 * matching lower pieces. It then writes the new mask and score and hands off to onPurchaseSuccess
 * or onPurchaseFailure. On success it plays a sound, backs up data on a thread, may show an
 * interstitial ad (pausing and resuming app music around it) and returns to the Main activity one
 * second later.
 */
package com.ralsavo.android.orangetree;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ralsavo.android.babyadopter.entities.Option;
import com.ralsavo.android.babyadopter.entities.OptionType;
import com.ralsavo.android.babyadopter.entities.ResourceTuple;
import com.ralsavo.android.orangetree.entities.Character;
import com.ralsavo.android.orangetree.entities.CharacterGender;
import com.ralsavo.android.util.ImageView;

import java.util.Locale;

public class ClothesStore extends Activity implements MediaPlayer.OnCompletionListener {

	/**
	 * Holds the player most recently created by playSounds; onCompletion and the delayed release
	 * runnable both free it.
	 */
	MediaPlayer mp;

	private final String TAG = "OTREE - ClothesStore";
	private TextView lblStatus;
	private InterstitialAd myInterstitialAd;
	
	/**
	 * Copies of the saved preference strings as numbers: loadUser fills all of them, while
	 * loadFreshPrefs refreshes all but the character id.
	 */
	int currentCharacterId = 0;
	int currentAge = 0;
	int currentScore = 0;
	/**
	 * Each of the four status fields is a bitmask, so an option counts as owned when
	 * option.getId() & status is nonzero; with status 5 and id 4, 5 & 4 = 4 means owned.
	 */
	int currentSocksStatus = 0;
	int currentClothesStatus = 0;
	int currentShoesStatus = 0;
	int currentHatStatus = 0;
	/**
	 * Set only when showing an ad stopped the music, so the dismiss and failure callbacks restart
	 * music that was playing before and nothing else.
	 */
	private boolean shouldRestartMusic = false;
	
	private final View.OnClickListener ButtonMenuClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			ClothesStore.this.openOptionsMenu();
		}
	};
	
	/**
	 * Only a D-pad centre key-down buys and consumes the event; the key-up and every other key
	 * return false so normal focus movement still works.
	 */
	private final android.view.View.OnKeyListener btnKeyListener = new android.view.View.OnKeyListener() {

		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
				purchaseCostumeOption(v);
				return true;
			}
			return false;
		}
	};
	
	private final android.view.View.OnClickListener btnClickListener = new android.view.View.OnClickListener() {
		
		public void onClick(View v) {
			purchaseCostumeOption(v);
		}
	};
	
	/**
	 * Finishes this store before starting Main by class name built from the package, so Back from
	 * Main does not return to the store.
	 */
	private final Runnable goToMainRunnable = new Runnable() {
		public void run() {
			ClothesStore.this.finish();
			Intent intent = new Intent();
			intent.setClassName(getPackageName(), getPackageName() + ".Main");
			startActivity(intent);
		}
	};

	/**
	 * Posted with a delay by releaseMediaPlayer; exceptions are logged rather than thrown because
	 * the player may already have been released in onCompletion.
	 */
	private final Runnable releaseMediaPlayerRunnable = new Runnable() {
		public void run() {
			try {
				if (mp != null) {
					mp.release();
				}
			} catch (Exception ex) {
				Log.e(TAG, "Exception in releaseMediaPlayerRunnable.run", ex);
			}
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		Button b;
		// A window feature has to be requested before setContentView, which is why this comes
		// first.
		this.requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clothesstore);
		lblStatus = findViewById(R.id.lblStatus);
		b = findViewById(R.id.btnMenu);
		// The menu button gets focus so D-pad devices start with a selectable control; a layout
		// without it is tolerated.
		if (b != null) {
			b.setOnClickListener(ButtonMenuClickListener);
			b.setFocusable(true);
			b.requestFocus();
		}

		//Show Ad
		MyApp.loadConstants();
		try {
			// Any exception while setting up ads is logged so that the store still opens without
			// an ad.
			if (MyApp.isEligibleToShowAds() == true) {
				setupAndLoadInterstitial();
			}
		}
		catch(Exception ex){
			Log.e(TAG, "##0 " + ex.getMessage());
		}
	}

	/*********** Loading the interstitial ad ***********/
	private void setupAndLoadInterstitial(){

		// A loaded ad not yet shown is kept, so repeated calls do not request a second one.
		if (myInterstitialAd != null){
			return;
		}
		
		AdRequest adRequest = new AdRequest.Builder().build();
		
		InterstitialAd.load(MyApp.getContext(), MyApp.getConstants().ADMOB_INTERST_AD_UNIT_ID, adRequest,
						new InterstitialAdLoadCallback() {
			            @Override
			            public void onAdLoaded(InterstitialAd ad) {
			                
			            	// The loaded ad is kept in the field that showInterstitial reads;
			            	// until this callback runs, showInterstitial only logs.
			            	myInterstitialAd = ad;
			            	
			            	// Set the ad activity callback.
			            	myInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
			            	    @Override
			            	    public void onAdDismissedFullScreenContent() {
			            	    	// Clearing the field before calling setupAndLoadInterstitial
			            	    	// lets that call get past its guard and request a fresh ad.
			            	    	myInterstitialAd = null;
			            	    	setupAndLoadInterstitial();
			            	    	//Check if the music wasn't playing and resume it if it wasn't
									if(shouldRestartMusic == true && MyApp.getIsMusicPlaying() == false){
										MyApp.startPlayingMusic(MyApp.getContext());
									}
			            	    }
			            	    
			            	    @Override
			            	    public void onAdFailedToShowFullScreenContent(AdError adError) {
			            	        // Called when fullscreen content failed to show.
			            	        Log.d(TAG, "The ad failed to show.");
									//Check if the music wasn't playing and resume it if it wasn't
									if(shouldRestartMusic == true && MyApp.getIsMusicPlaying() == false){
										MyApp.startPlayingMusic(MyApp.getContext());
									}
			            	    }
			            	    
			            	    @Override
			            	    public void onAdShowedFullScreenContent() {
			            	        // Called when fullscreen content is shown.
			            	    	//load the next one already 
			            	    	setupAndLoadInterstitial();
									//Check if the music was playing and pause it if it is
									if(MyApp.getIsMusicPlaying() == true){
										MyApp.stopPlayingMusic();	
										shouldRestartMusic = true;
									}
			            	    }
			            	    
			            	    @Override
			            	    public void onAdImpression() {
			            	        // Called when an impression is recorded for an ad.
			            	    }

			            	});
			            	
			            }
			            
			            @Override
			            public void onAdFailedToLoad(LoadAdError loadAdError) {
	            	        // The interstitial failed to load.
			            	// Drop the reference so a later call to setupAndLoadInterstitial can
			            	// try loading again.
			            	myInterstitialAd = null;
			            }
			        });

	}
	
	/**
	 * Shows the loaded ad over this activity if one is ready, otherwise only logs;
	 * onPurchaseSuccess calls it after clothes or hat purchases.
	 */
	public synchronized void showInterstitial(){
	    if (myInterstitialAd != null) {
	      myInterstitialAd.show(ClothesStore.this);
	    } else {
	      Log.d(TAG, "The interstitial ad wasn't ready yet.");
	    }
	  }	
	
	@Override
	protected void onStop() {
		// The release is posted 50 ms later by releaseMediaPlayer rather than done at once.
		releaseMediaPlayer();
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		try {
			// Any release failure is swallowed so onPause always reaches super.onPause.
			releaseMediaPlayer();
		} catch (Exception ex) {
			// Ignore exceptions from the mediaplayer release
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume redraws the tiles, so the score and owned items shown stay in
		// step with preferences changed elsewhere.
		loadUser();
	}

	@Override
	public void openOptionsMenu() {
		Configuration config = getResources().getConfiguration();
		// When the screen size class is above large, it is set to large only while the menu opens
		// and then put back, so the framework opens the panel as it would on a large screen.
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
			int originalScreenLayout = config.screenLayout;
			config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			super.openOptionsMenu();
			config.screenLayout = originalScreenLayout;
		} else {
			super.openOptionsMenu();
		}
	}
	
	
	private void loadUser() {
		SharedPreferences prefs;
		String characterIdStr;
		String scoreStr;
		String socksStatusStr;
		String clothesStatusStr;
		String shoesStatusStr;
		String hatStatusStr;
		
		// Every value is stored as a string and parsed here; a non-numeric stored value makes
		// Integer.parseInt throw.
		prefs = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
		//check if we have a character created already
		if (prefs.contains("CHAR_ID") == false) {
			lblStatus.setText(getString(R.string.nocharacter));
			Toast.makeText(this, getString(R.string.nocharacter), Toast.LENGTH_SHORT).show();
		}
		else {
			characterIdStr = prefs.getString("CHAR_ID", "0");
			scoreStr = prefs.getString("SCORE", "0");
			socksStatusStr = prefs.getString("SOCKS_STATUS", "0");
			clothesStatusStr = prefs.getString("CLOTHES_STATUS", "0");
			shoesStatusStr = prefs.getString("SHOES_STATUS", "0");
			hatStatusStr = prefs.getString("HAT_STATUS", "0");
			//Check again
			if (characterIdStr.equals("0") != true) {
				//Set Score
				if (prefs.contains("SCORE") == false) {
					currentScore = 3;
				}
				else {
					currentScore = Integer.parseInt(scoreStr);
				}
				
				//Get User
				currentCharacterId = Integer.parseInt(characterIdStr);
				currentSocksStatus = Integer.parseInt(socksStatusStr);
				currentClothesStatus = Integer.parseInt(clothesStatusStr);
				currentShoesStatus = Integer.parseInt(shoesStatusStr);
				currentHatStatus = Integer.parseInt(hatStatusStr);
				
				// Tiles are drawn only after every field is set, because drawButtons reads the
				// score and all the masks to choose each tile's state.
				lblStatus.setText(String.format(getString(R.string.currentscorexpoints), currentScore));
				drawButtons();
			}
		}
	}
	
	/**
	 * Same reads as loadUser but with no UI work and no change to currentCharacterId;
	 * purchaseCostumeOption calls it so a purchase is judged against the latest saved score and
	 * masks rather than what was drawn.
	 */
	private void loadFreshPrefs() {
		SharedPreferences prefs;
		String characterIdStr;
		String scoreStr;
		String socksStatusStr;
		String clothesStatusStr;
		String shoesStatusStr;
		String hatStatusStr;
		
		prefs = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
		
		characterIdStr = prefs.getString("CHAR_ID", "0");
		scoreStr = prefs.getString("SCORE", "0");
		socksStatusStr = prefs.getString("SOCKS_STATUS", "0");
		clothesStatusStr = prefs.getString("CLOTHES_STATUS", "0");
		shoesStatusStr = prefs.getString("SHOES_STATUS", "0");
		hatStatusStr = prefs.getString("HAT_STATUS", "0");
		//Check again
		if (characterIdStr.equals("0") != true) {
			//Set Score
			if (prefs.contains("SCORE") == false) {
				currentScore = 3;
			}
			else {
				currentScore = Integer.parseInt(scoreStr);
			}
			
			//Get User
			currentSocksStatus = Integer.parseInt(socksStatusStr);
			currentClothesStatus = Integer.parseInt(clothesStatusStr);
			currentShoesStatus = Integer.parseInt(shoesStatusStr);
			currentHatStatus = Integer.parseInt(hatStatusStr);
		}
	}
	
	/**
	 * Linear scan of the character list for a matching id; it returns null when none matches, and
	 * drawButtons calls getGender on the result without a check.
	 */
	private Character getCharacterById(int id) {
		Character[] characters = MyApp.getConstants().getCharacterList();
		Character result = null;
		for (int i=0; i<characters.length; i++) {
			result = characters[i];
			if (result.getId() == id) {
				break;
			}
			result = null;
		}
		return result;
	}
	
	/**
	 * Every size in drawButtons comes from this one drawable's intrinsic width; if the drawable is
	 * missing the width is 0 and all tiles stack at the top-left corner.
	 */
	private int getClothesItemWidth() {
		Drawable resourceImage = ContextCompat.getDrawable(MyApp.getContext(), R.drawable.optn_clothes_1_1);
		return (resourceImage != null) ? resourceImage.getIntrinsicWidth() : 0;
	}
	
	private void drawButtons() {
				
		RelativeLayout.LayoutParams lp;
		RelativeLayout.LayoutParams iconLp;
		RelativeLayout.LayoutParams textLp;
		Resources res = this.getResources();
		
		//Clear the clothes store
		RelativeLayout rl = this.findViewById(R.id.buttonLayout);
		// Old tiles are removed first, so each redraw after a resume or purchase starts from an
		// empty layout.
		rl.removeAllViews();
		
		ImageView currentView;
		TextView currentTextView;
		android.widget.ImageView currentIconView;
		int currentLeftMargin;
		String resourceName;
		ResourceTuple resourceTuple;
		Drawable resourceImage;
		
		// With an item width of 120 px these come to innerMargin 20, textViewSize 120,
		// socksBottomMargin 60 and defaultPadding 10.
		final int innerMargin = getClothesItemWidth() / 6;
		final int textViewSize = getClothesItemWidth();
		final int socksBottomMargin = getClothesItemWidth() / 2;
		final int defaultPadding = getClothesItemWidth() / 12;
		
		//Getting the character
		Character myCharacter = getCharacterById(currentCharacterId);
		// Female maps to 1 and every other gender to 2; the number is fed into the image name
		// format to pick the gendered artwork.
		int myCharacterGender = (myCharacter.getGender() == CharacterGender.Female) ? 1 : 2;
		
		
		//*****************Socks*********************************
		Option[] socksOptionList = MyApp.getConstants().getSocksOptionList();
		for(int i = 0; i < socksOptionList.length; i++) {
			Option option = socksOptionList[i];
			currentView = new ImageView(this);
			currentView.setTag(option);
			lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Tiles go left to right by index: with width 120 the i = 2 tile starts at 10 + (120 +
			// 20) * 2 = 290 px.
			currentLeftMargin = defaultPadding + ((getClothesItemWidth() + innerMargin) * i);
			
			// Each row is one item width plus half a width lower than the last; socks use
			// ClothesSectionCount - 4 rows of offset, clothes - 3 and shoes - 2, so with a count
			// of 4 the tops are 10, 190 and 370 px at width 120.
			lp.setMargins(currentLeftMargin, ((getClothesItemWidth() + socksBottomMargin) * (MyApp.getConstants().ClothesSectionCount - 4)) + defaultPadding , 0, 0);
			// Locale.US keeps the formatted numbers in ASCII digits so the name matches the
			// resource list; a name not in the list makes the lookup return null and the next line
			// throw.
			resourceName = String.format(Locale.US, MyApp.getConstants().SOCKS_RES_FORMATTER, myCharacterGender, option.getId());
			resourceTuple = getClothesOptionResourceTuplebyName(resourceName);
			resourceImage = ContextCompat.getDrawable(MyApp.getContext(), resourceTuple.getResourceId());
			currentView.setImageDrawable(resourceImage);
			currentView.setFocusable(true);
			// The first sock tile takes focus so a D-pad user starts on the store.
			if (i == 0)
				currentView.requestFocus();

			currentIconView = new android.widget.ImageView(this);
			iconLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The status icon shares the tile's top-left corner and draws over the image because
			// it is added after it.
			iconLp.setMargins(currentLeftMargin, defaultPadding + ((getClothesItemWidth() + socksBottomMargin) * (MyApp.getConstants().ClothesSectionCount - 4)), 0, 0);
			
			currentTextView = new TextView(this);
			textLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The caption starts one item width below the row top, directly under the image.
			textLp.setMargins(currentLeftMargin, defaultPadding + ((getClothesItemWidth() + socksBottomMargin) * (MyApp.getConstants().ClothesSectionCount - 4)) + textViewSize,  innerMargin, 0);
			currentTextView.setGravity(Gravity.TOP);
			currentTextView.setPadding(0, defaultPadding, 0, 0);
			
			//checking the buttons according to status
			if (((option.getId() & currentSocksStatus) > 0)) {
				currentView.setBackgroundResource(R.layout.tile_blue);
				currentTextView.setText(String.format(getString(R.string.xalreadypurchased), option.getName()));
				currentTextView.setTextColor(Color.BLACK);
				currentIconView.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), R.drawable.checked));
			}
			else {
				if (currentScore >= option.getPrice()) {
					currentView.setBackgroundResource(R.layout.tile_green);
					currentTextView.setText(String.format(Locale.US, "%s\n%s: %d %s", getString(R.string.buttonPurchase), option.getName(), option.getPrice(), res.getString(R.string.points)));
					currentTextView.setTextColor(Color.BLACK);
					currentIconView.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), R.drawable.cart));
				}
				else {
					currentView.setBackgroundResource(R.layout.tile_red);
					currentTextView.setText(String.format(Locale.US, "%s\n%s: %d %s", getString(R.string.locked), option.getName(), option.getPrice(), res.getString(R.string.points)));
					currentTextView.setTextColor(ContextCompat.getColor(MyApp.getContext(), R.color.red));
					currentIconView.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), R.drawable.locker));
				}
			}
			currentView.setOnKeyListener(btnKeyListener);
			currentView.setOnClickListener(btnClickListener);
			currentView.setFocusable(true);

			rl.addView(currentView, lp);
			rl.addView(currentTextView, textLp);
			rl.addView(currentIconView, iconLp);
		}
			
		//******************** Clothes **********************************
		Option[] clothesOptionList = MyApp.getConstants().getClothesOptionList();
		for(int i = 0; i < clothesOptionList.length; i++) {
			Option option = clothesOptionList[i];
			currentView = new ImageView(this);
			currentView.setTag(option);
			lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			currentLeftMargin = defaultPadding + ((getClothesItemWidth() + innerMargin) * i);
			
			lp.setMargins(currentLeftMargin, defaultPadding + ((getClothesItemWidth() + socksBottomMargin) * (MyApp.getConstants().ClothesSectionCount - 3)), innerMargin, 0);
			resourceName = String.format(Locale.US, MyApp.getConstants().CLOTHES_RES_FORMATTER, myCharacterGender, option.getId());
			resourceTuple = getClothesOptionResourceTuplebyName(resourceName);
			resourceImage = ContextCompat.getDrawable(MyApp.getContext(), resourceTuple.getResourceId());
			currentView.setImageDrawable(resourceImage);
			currentView.setFocusable(true);
			
			currentIconView = new android.widget.ImageView(this);
			iconLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			iconLp.setMargins(currentLeftMargin, defaultPadding + ((getClothesItemWidth() + socksBottomMargin) * (MyApp.getConstants().ClothesSectionCount - 3)), 0, 0);
			
			currentTextView = new TextView(this);
			textLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			textLp.setMargins(currentLeftMargin, defaultPadding + ((getClothesItemWidth() + socksBottomMargin) * (MyApp.getConstants().ClothesSectionCount - 3)) + textViewSize, 0, 0);
			currentTextView.setGravity(Gravity.TOP);
			currentTextView.setPadding(0, defaultPadding, 0, 0);
			
			//checking the buttons according to status
			if (((option.getId() & currentClothesStatus) > 0)) {
				currentView.setBackgroundResource(R.layout.tile_blue);
				currentTextView.setText(String.format(getString(R.string.xalreadypurchased), option.getName()));
				currentTextView.setTextColor(Color.BLACK);
				currentIconView.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), R.drawable.checked));
			}
			else {
				// Clothes also need the sock with the same id bit: clothes id 2 is green only if
				// socks status has bit 2 set and the score covers the price.
				if ((currentScore >= option.getPrice()) && ((option.getId() & currentSocksStatus) > 0)) {
					currentView.setBackgroundResource(R.layout.tile_green);
					currentTextView.setText(String.format(Locale.US, "%s\n%s: %d %s", getString(R.string.buttonPurchase), option.getName(), option.getPrice(), res.getString(R.string.points)));
					currentTextView.setTextColor(Color.BLACK);
					currentIconView.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), R.drawable.cart));
				}
				else {
					currentView.setBackgroundResource(R.layout.tile_red);
					currentTextView.setText(String.format(Locale.US, "%s\n%s: %d %s", getString(R.string.locked), option.getName(), option.getPrice(), res.getString(R.string.points)));
					currentTextView.setTextColor(ContextCompat.getColor(MyApp.getContext(), R.color.red));
					currentIconView.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), R.drawable.locker));
				}
			}
			currentView.setOnKeyListener(btnKeyListener);
			currentView.setOnClickListener(btnClickListener);
			currentView.setFocusable(true);

			rl.addView(currentView, lp);
			rl.addView(currentTextView, textLp);
			rl.addView(currentIconView, iconLp);
		}
	
		//******************** Shoes **********************************
		Option[] shoesOptionList = MyApp.getConstants().getShoesOptionList();
		for(int i = 0; i < shoesOptionList.length; i++) {
			Option option = shoesOptionList[i];
			currentView = new ImageView(this);
			currentView.setTag(option);
			lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			currentLeftMargin = defaultPadding + ((getClothesItemWidth() + innerMargin) * i);
			
			lp.setMargins(currentLeftMargin, defaultPadding + ((getClothesItemWidth() + socksBottomMargin) * (MyApp.getConstants().ClothesSectionCount - 2)), innerMargin, 0);
			resourceName = String.format(Locale.US, MyApp.getConstants().SHOES_RES_FORMATTER, myCharacterGender, option.getId());
			resourceTuple = getClothesOptionResourceTuplebyName(resourceName);
			resourceImage = ContextCompat.getDrawable(MyApp.getContext(), resourceTuple.getResourceId());
			currentView.setImageDrawable(resourceImage);
			currentView.setFocusable(true);
			
			currentIconView = new android.widget.ImageView(this);
			iconLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			iconLp.setMargins(currentLeftMargin, defaultPadding + ((getClothesItemWidth() + socksBottomMargin) * (MyApp.getConstants().ClothesSectionCount - 2)), 0, 0);
			
			currentTextView = new TextView(this);
			textLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			textLp.setMargins(currentLeftMargin, defaultPadding + ((getClothesItemWidth() + socksBottomMargin) * (MyApp.getConstants().ClothesSectionCount - 2)) + textViewSize, 0, 0);
			currentTextView.setGravity(Gravity.TOP);
			currentTextView.setPadding(0, defaultPadding, 0, 0);
			
			//checking the buttons according to status
			if (((option.getId() & currentShoesStatus) > 0))  {
				currentView.setBackgroundResource(R.layout.tile_blue);
				currentTextView.setText(String.format(getString(R.string.xalreadypurchased), option.getName()));
				currentTextView.setTextColor(Color.BLACK);
				currentIconView.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), R.drawable.checked));
			}
			else {
				// Shoes need both the sock and the clothes piece with the same id bit, mirroring
				// the checks in purchaseCostumeOption.
				if ((currentScore >= option.getPrice()) && ((option.getId() & currentSocksStatus) > 0) && ((option.getId() & currentClothesStatus) > 0)) {
					currentView.setBackgroundResource(R.layout.tile_green);
					currentTextView.setText(String.format(Locale.US, "%s\n%s: %d %s", getString(R.string.buttonPurchase), option.getName(), option.getPrice(), res.getString(R.string.points)));
					currentTextView.setTextColor(Color.BLACK);
					currentIconView.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), R.drawable.cart));
				}
				else {
					currentView.setBackgroundResource(R.layout.tile_red);
					currentTextView.setText(String.format(Locale.US, "%s\n%s: %d %s", getString(R.string.locked), option.getName(), option.getPrice(), res.getString(R.string.points)));
					currentTextView.setTextColor(ContextCompat.getColor(MyApp.getContext(), R.color.red));
					currentIconView.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), R.drawable.locker));
				}
			}
			currentView.setOnKeyListener(btnKeyListener);
			currentView.setOnClickListener(btnClickListener);
			currentView.setFocusable(true);

			rl.addView(currentView, lp);
			rl.addView(currentTextView, textLp);
			rl.addView(currentIconView, iconLp);
		}
	}
	
	/**
	 * Linear search by exact name; it returns the first matching tuple, or null when no name
	 * matches.
	 */
	private ResourceTuple getClothesOptionResourceTuplebyName(String name) {
		ResourceTuple result = null;
		ResourceTuple currentTuple;
		ResourceTuple[] resources = MyApp.getConstants().getClothesOptionResourceList();
		for (int i=0; i<resources.length; i++) {
			currentTuple = resources[i];
			if (name.equals(currentTuple.getResourceName())) {
				result = currentTuple;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Runs on a SoundPlayer thread; sounds play unless CONF_SOUNDS is stored as "OFF", and a
	 * missing key counts as on.
	 */
	private void playSounds(int soundResourceId) {
		try {			
			SharedPreferences prefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
			if (prefs.getString("CONF_SOUNDS", "ON").equals("OFF") == false) {
				// Each call replaces the shared mp field; the player frees itself through
				// onCompletion once playback ends.
				mp = MediaPlayer.create(this.getBaseContext(), soundResourceId);
				mp.setOnCompletionListener(this);
				mp.start();
			}
		}
		catch(Exception ex) {
			Log.e(TAG, "Exception playing sounds", ex);
		}
	}
	
	private void purchaseCostumeOption(View optionView) {
		Option purchasedOption;
		int newScore;
		int newOptionStatus;
		SharedPreferences.Editor edit;	
		
		//Fresh Prefs
		loadFreshPrefs();
		//getting option
		purchasedOption = (Option) optionView.getTag();

		//Check for Socks
		if (purchasedOption.getType() == OptionType.Socks) {
			// Only an option with no bit already in the mask can be bought; because no bits
			// overlap, adding the id equals a bitwise OR, so status 1 plus id 2 gives 3.
			if ((purchasedOption.getId() & currentSocksStatus) <= 0) {
				newScore = currentScore - purchasedOption.getPrice();
				if (newScore >= 0) {
					newOptionStatus = currentSocksStatus + purchasedOption.getId();
					SharedPreferences prefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
					edit = prefs.edit();
					
					edit.putString("SOCKS_STATUS", Integer.toString(newOptionStatus));
					// Only sock purchases also record COSTUME_ID; the other kinds change just
					// their status and the score.
					edit.putString("COSTUME_ID", Integer.toString(purchasedOption.getId()));
					edit.putString("SCORE", Integer.toString(newScore));
					// apply() updates the in-memory preferences at once and writes to disk in the
					// background, so the backup and the next loadUser already see the new values.
					edit.apply();
					// The number passed in names the kind bought (1 socks, 2 clothes, 4 shoes, 8
					// hat), and onPurchaseSuccess uses it to decide whether to show an ad.
					onPurchaseSuccess(1);
				}
				else {
					onPurchaseFailure(optionView, FailureType.NotEnoughPoints);
				}
			}
			else {
				onPurchaseFailure(optionView, FailureType.AlreadyPurchased);
			}
		}
		//Check for Clothes (we need to have socks)
		else if (purchasedOption.getType() == OptionType.Clothes) {
			if ((purchasedOption.getId() & currentClothesStatus) <= 0) {
				newScore = currentScore - purchasedOption.getPrice();
				// The else branch below covers both a negative new score and a missing matching
				// sock, and both show the not-enough-points message.
				if ((newScore >= 0) && ((purchasedOption.getId() & currentSocksStatus) > 0)) {
					newOptionStatus = currentClothesStatus + purchasedOption.getId();
					SharedPreferences prefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
					edit = prefs.edit();
					
					edit.putString("CLOTHES_STATUS", Integer.toString(newOptionStatus));
					edit.putString("SCORE", Integer.toString(newScore));
					edit.apply();
					onPurchaseSuccess(2);
				}
				else {
					onPurchaseFailure(optionView, FailureType.NotEnoughPoints);
				}
			}
			else {
				onPurchaseFailure(optionView, FailureType.AlreadyPurchased);
			}
		}
		//Check for Shoes (we need to have socks and clothes)
		else if (purchasedOption.getType() == OptionType.Shoes) {
			if ((purchasedOption.getId() & currentShoesStatus) <= 0) {
				newScore = currentScore - purchasedOption.getPrice();
				// Shoes need the same id bit set in both the socks and clothes masks as well as
				// enough points.
				if ((newScore >= 0) && ((purchasedOption.getId() & currentSocksStatus) > 0) && ((purchasedOption.getId() & currentClothesStatus) > 0)) {
					newOptionStatus = currentShoesStatus + purchasedOption.getId();
					SharedPreferences prefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
					edit = prefs.edit();
					
					edit.putString("SHOES_STATUS", Integer.toString(newOptionStatus));
					edit.putString("SCORE", Integer.toString(newScore));
					edit.apply();
					onPurchaseSuccess(4);
				}
				else {
					onPurchaseFailure(optionView, FailureType.NotEnoughPoints);
				}
			}
			else {
				onPurchaseFailure(optionView, FailureType.AlreadyPurchased);
			}
		}
		//Check for Hat (we need to have socks, clothes and shoes)
		else if (purchasedOption.getType() == OptionType.Hat) {
			// A hat is checked against all three lower masks; no hat tile is drawn, so this branch
			// runs only for a view tagged with a hat option.
			if ((purchasedOption.getId() & currentHatStatus) <= 0) {
				newScore = currentScore - purchasedOption.getPrice();
				if ((newScore >= 0) && ((purchasedOption.getId() & currentSocksStatus) > 0) && ((purchasedOption.getId() & currentClothesStatus) > 0) && ((purchasedOption.getId() & currentShoesStatus) > 0)) {
					newOptionStatus = currentHatStatus + purchasedOption.getId();
					SharedPreferences prefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
					edit = prefs.edit();
					
					edit.putString("HAT_STATUS", Integer.toString(newOptionStatus));
					edit.putString("SCORE", Integer.toString(newScore));
					edit.apply();
					onPurchaseSuccess(8);
				}
				else {
					onPurchaseFailure(optionView, FailureType.NotEnoughPoints);
				}
			}
			else {
				onPurchaseFailure(optionView, FailureType.AlreadyPurchased);
			}
		}
	}
	
	/**
	 * Backup starts before leaving, and the return to Main is delayed one second by goToMain, so
	 * the toast and any ad appear while the store is still on screen.
	 */
	private void onPurchaseSuccess(int costumeType) {
		playSoundsAsync(R.raw.generic_success);
		Toast.makeText(this, getString(R.string.purchasedSuccessfully), Toast.LENGTH_SHORT).show();
		backupDataAsync();
		if ((costumeType == 2) || (costumeType == 8)) {
			//Show an ad after a clothes or hat purchase
			showInterstitial();
		}
		goToMain();
	}
	
	/**
	 * Shakes the tapped tile, plays the failure sound and shows a toast naming the option for one
	 * of the two reasons.
	 */
	private void onPurchaseFailure(View v, FailureType reason) {
		Option option = (Option) v.getTag();
		
		playSoundsAsync(R.raw.generic_failure);
		Animation anim = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.shake);
		v.startAnimation(anim);

		if (reason == FailureType.NotEnoughPoints) {
			Toast.makeText(this,  String.format(getString(R.string.notEnoughPointsToPurchaseX), option.getName()), Toast.LENGTH_SHORT).show();
		}
		else if (reason == FailureType.AlreadyPurchased) {
			Toast.makeText(this,  String.format(getString(R.string.xalreadypurchased), option.getName()), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Resets and releases the finished player; the media player passes itself here, so a null
	 * check is the only guard.
	 */
	public void onCompletion(MediaPlayer mediaPlayer) {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
		}
	}

	/**
	 * Runs Utils.backupData off the main thread with this activity as the context, so a purchase
	 * does not wait for the backup.
	 */
	private class BackupInitializer implements Runnable {
		public BackupInitializer() {
		}
	
		public void run() {
			Utils u = new Utils();
			u.backupData(ClothesStore.this);
		}
	}
	
	private void backupDataAsync() {
		BackupInitializer bak = new BackupInitializer();
		new Thread(bak).start();
	}

	private void goToMain() {
		// The Handler is tied to the calling thread's looper, here the main thread from a click,
		// so Main starts on the UI thread one second later.
		Handler h = new Handler();
		h.postDelayed(goToMainRunnable, 1000);
	}

	/**
	 * Carries one sound resource id to a new thread, where playSounds creates and starts the
	 * player.
	 */
	private class SoundPlayer implements Runnable {
		private final int playingResId;

		public SoundPlayer(int soundResId) {
			playingResId = soundResId;
		}

		public void run() {
			playSounds(this.playingResId);
		}
	}

	private void playSoundsAsync(int soundResId) {
		SoundPlayer sp = new SoundPlayer(soundResId);
		new Thread(sp).start();
	}

	private void releaseMediaPlayer() {
		// The 50 ms delay puts the release after the current lifecycle callback instead of running
		// it inside it.
		Handler h = new Handler();
		h.postDelayed(releaseMediaPlayerRunnable, 50);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		// TV devices get their own menu resource, and every other device gets the full menu.
		if (MyApp.isTV() != true) {
			inflater.inflate(R.menu.full, menu);
		}
		else {
			inflater.inflate(R.menu.full_tv, menu);
		}
		return true;
	}

	/**
	 * Handling the clicks on the menu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String packageName = getPackageName();
		Intent intent = new Intent();
		
		switch (item.getItemId()) {
		// The home item clears the activities above Main, while every other item just starts its
		// target on top of this one.
		case android.R.id.home:
			intent.setClassName(packageName, packageName + ".Main");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;			
		case R.id.main:
			intent.setClassName(packageName, packageName + ".Main");
			startActivity(intent);
			return true;
		case R.id.tools:
			intent.setClassName(packageName, packageName + ".Tools");
			startActivity(intent);
			return true;
		case R.id.clothesstore:
			// Choosing this store from its own menu starts a new instance of it over the current
			// one.
			intent.setClassName(packageName, packageName + ".ClothesStore");
			startActivity(intent);
			return true;
		case R.id.careactions:
			intent.setClassName(packageName, packageName + ".CareActions");
			startActivity(intent);
			return true;
		case R.id.room:
			intent.setClassName(packageName, packageName + ".Room");
			startActivity(intent);
			return true;
		case R.id.basement:
			intent.setClassName(packageName, packageName + ".Basement");
			startActivity(intent);
			return true;
		case R.id.deck:
			intent.setClassName(packageName, packageName + ".Deck");
			startActivity(intent);
			return true;
		case R.id.trophylist:
			intent.setClassName(packageName, packageName + ".TrophyList");
			startActivity(intent);
			return true;
		case R.id.account:
			intent.setClassName(packageName, packageName + ".Settings");
			startActivity(intent);
			return true;
		case R.id.about:
			intent.setClassName(packageName, packageName + ".About");
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The drawable callbacks are cleared after super.onDestroy so the removed views and their
		// images do not stay referenced; System.gc only asks for a collection.
		unbindDrawables(findViewById(R.id.clothesStoreView));
		System.gc();
	}

	/**
	 * Clears each background's callback depth-first, then empties each ViewGroup; AdapterView is
	 * skipped because its removeAllViews throws UnsupportedOperationException.
	 */
	private void unbindDrawables(View view) {
		try {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				if (!(view instanceof AdapterView<?>)) {
					((ViewGroup) view).removeAllViews();
				}
			}
		}
		catch(Exception ex) {
			Log.e(TAG, "Exception in unbindDrawables", ex);
		}
	}
}
