/*
 * Shows the About screen. On creation it wires the menu, about-image and privacy-policy buttons,
 * then fills in the version label from the package manager. The how-to sound plays automatically
 * only on the first visit, which is tracked by a shared-preferences flag. Each sound starts on a
 * new thread that calls the synchronized playSounds, which owns the shared mp field; pausing or
 * stopping the activity posts a release of that player 50 ms later, guarded by the same lock. The
 * options menu opens other activities by building class names from the package name.
 */
package com.ralsavo.android.orangetree;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsavo.android.util.ImageView;

public class About extends Activity implements MediaPlayer.OnCompletionListener {
	
	private final String TAG = "OTREE - About";
	private TextView lblVersion;
	private Button btnPrivacyPolicy;
	private ImageView btnAbout;
	MediaPlayer mp;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any content is set, so it comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
		super.onCreate(savedInstanceState);
        
        setContentView(R.layout.about);
        
        lblVersion = findViewById(R.id.lblVersion);
        btnPrivacyPolicy = findViewById(R.id.btnPrivacyPolicy);
        if (btnPrivacyPolicy != null) {
			btnPrivacyPolicy.setOnClickListener(ButtonPrivacyPolicyClickListener);
			btnPrivacyPolicy.setFocusable(true);
        }

        btnAbout = findViewById(R.id.btnAbout);
        if (btnAbout != null) {
        	btnAbout.setOnClickListener(imgViewBtnAboutClickListener);
        	btnAbout.setFocusable(true);
        }
        
        Button btnMenu = findViewById(R.id.btnMenu);
		if (btnMenu != null) {
			btnMenu.setOnClickListener(ButtonMenuClickListener);
			btnMenu.setFocusable(true);
			// Giving the menu button initial focus means key navigation starts on it rather than
			// on the other buttons.
			btnMenu.requestFocus();
		}
  
        loadData();
	}
	
	@Override
	protected void onStop() {
		// onPause and onStop both schedule the delayed release, so leaving the screen by either
		// path stops the sound.
		releaseMediaPlayer();
		super.onStop();
	}
	
	@Override
	public void onPause() {
	   releaseMediaPlayer();
		super.onPause();
	}
	
	@Override
    public void openOptionsMenu() {
        Configuration config = getResources().getConfiguration();
        // Screens whose size class is above LARGE, for example XLARGE (4 against LARGE at 3), are
        // reported as LARGE only while super.openOptionsMenu runs. The real value is restored
        // straight afterwards.
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
            int originalScreenLayout = config.screenLayout;
            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
            super.openOptionsMenu();
            config.screenLayout = originalScreenLayout;
        } else {
            super.openOptionsMenu();
        }
    }
	
	private void loadData() {
		// If the package lookup fails, the label is left empty, and the tutorial does not play
		// because playTutorial sits inside the same try block.
		String versionString = "";
		try {
			String pkgName = getPackageName();
			PackageInfo packageInfo = getPackageManager().getPackageInfo(pkgName, 0);
			versionString = String.format(getString(R.string.version), packageInfo.versionName);
			playTutorial();
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("About", "Exception in loadData", e);
		}
		lblVersion.setText(versionString);
	}
	
	private boolean playTutorial() {
		// On the first visit the flag is false, so the sound starts and the flag is set to true.
		// apply writes it in the background, so every later visit returns false without playing.
		SharedPreferences prefs =  this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
		boolean played = prefs.getBoolean(MyApp.getConstants().PREFS_TUTORIAL_FULL_PLAYED, false);
		if (!played) {
			playSoundsAsync(R.raw.otree_howto_play);
			SharedPreferences.Editor editor = prefs.edit();
		    editor.putBoolean(MyApp.getConstants().PREFS_TUTORIAL_FULL_PLAYED, true);
		    editor.apply();
		    return true;
		}
		return false;
	}
	
	/**
	 * Each call starts a new thread. playSounds releases the player it replaces in the mp field,
	 * so after repeated taps only the latest one plays, and pause or stop releases it.
	 */
	private void playSoundsAsync(int resId) {
		SoundPlayer soundPlayer = new SoundPlayer(resId);
		new Thread(soundPlayer).start();
	}
	
	/**
	 * Synchronized on the activity, the same monitor releaseMediaPlayerRunnable takes, so creating
	 * and releasing mp never interleave. If MediaPlayer.create returns null, the next call throws
	 * and the catch logs it.
	 */
	private synchronized void playSounds(int resId){
 		try {
			if (mp != null) mp.release();
			mp = MediaPlayer.create(this.getBaseContext(), resId);
			mp.setOnCompletionListener(this);
			mp.start();
		} catch(Exception e) {
			Log.e(TAG, "Exception playing sounds", e);
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mp != null) {
			mp.reset();
			mp.release();
		}
	}
	
	private void releaseMediaPlayer() {
		// wait for 50 milliseconds before releasing the player
		Handler handler = new Handler();
		// Handler() binds to the current thread's Looper, which is the main thread for these
		// lifecycle callbacks.
		handler.postDelayed(releaseMediaPlayerRunnable, 50);
	}
	 
	private final Runnable releaseMediaPlayerRunnable = new Runnable() {
		 public void run() {
			 try {
				 synchronized (About.this) {
					 if (mp != null) {
						 mp.release();
					 }
				 }
			 } catch(Exception e) {
				 Log.e(TAG, "Exception in releaseMediaPlayerRunnable.run", e);
		 }
		}
	};
	 
	private class SoundPlayer implements Runnable {  
		/**
		 * The resource id is captured here so the background thread plays the sound that was
		 * requested at the time of the tap.
		 */
		private final int playingResId;
	    // store parameter for later use
	    public SoundPlayer(int resId) {  
	       playingResId = resId;
	    }  
            
	    public void run() {
	    	playSounds(playingResId);
	    }  
	}
	
	private final View.OnClickListener ButtonMenuClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			openOptionsMenu(); 
		}
	};
	
	private final View.OnClickListener imgViewBtnAboutClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			playSoundsAsync(R.raw.otree_howto_play);
		}
	};
	
	 private final View.OnClickListener ButtonPrivacyPolicyClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// If no app can handle ACTION_VIEW for the URL, or starting it is refused, the
				// user sees a toast instead of the activity crashing.
				try {
					Uri uri = Uri.parse(MyApp.getConstants().PRIVACY_POLICY_URL);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} catch (SecurityException | ActivityNotFoundException s) {
					Log.e("MyApp", "Exception while trying to open URL", s);
					Toast msg = Toast.makeText(MyApp.getContext(), "Unable to open the privacy policy URL on this device.", Toast.LENGTH_LONG);
					msg.show();
				}
			}
		};
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// TV devices get their own menu resource, and the same item ids are handled below.
		if (!MyApp.isTV()) {
			inflater.inflate(R.menu.full, menu);
		} else {
			inflater.inflate(R.menu.full_tv, menu);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String pkgName = getPackageName();
		Intent intent = new Intent();
		int id = item.getItemId();
		// Home returns to Main with CLEAR_TOP and NEW_TASK, which removes the activities above an
		// existing Main instead of stacking a new one on top. The other entries simply start the
		// named activity.
		if (id == android.R.id.home) {
			intent.setClassName(pkgName, pkgName + ".Main");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		}
		else if (id == R.id.main) {
			// Class names are built as the package name plus ".Name", so each target activity must
			// live in the package that getPackageName returns.
			intent.setClassName(pkgName, pkgName + ".Main");
			startActivity(intent);
			return true;
		}
		else if (id == R.id.tools) {
			intent.setClassName(pkgName, pkgName + ".Tools");
			startActivity(intent);
			return true;
		} else if (id == R.id.clothesstore) {
			intent.setClassName(pkgName, pkgName + ".ClothesStore");
			startActivity(intent);
			return true;
		} else if (id == R.id.careactions) {
			intent.setClassName(pkgName, pkgName + ".CareActions");
			startActivity(intent);
			return true;
		}
		else if (id == R.id.room) {
			intent.setClassName(pkgName, pkgName + ".Room");
			startActivity(intent);
			return true;
		}
		else if (id == R.id.basement) {
			intent.setClassName(pkgName, pkgName + ".Basement");
			startActivity(intent);
			return true;
		}
		else if (id == R.id.deck) {
			intent.setClassName(pkgName, pkgName + ".Deck");
			startActivity(intent);
			return true;
		}
		else if (id == R.id.trophylist) {
			intent.setClassName(pkgName, pkgName + ".TrophyList");
			startActivity(intent);
			return true;
		}
		else if (id == R.id.account) {
			intent.setClassName(pkgName, pkgName + ".Settings");
			startActivity(intent);
			return true;
		}
		else if (id == R.id.about) {
			intent.setClassName(pkgName, pkgName + ".About");
			startActivity(intent);
			return true;
		}
		// Unmatched item ids fall through to the default handling.
		return super.onOptionsItemSelected(item);
	}
}
