/*
 * Shows the saved character's trophy list in a shuffled order, with a header holding the XP status
 * and a menu button, and a footer holding help text. onCreate builds the header and footer once.
 * Every onResume calls loadUser, which reads score, XP and trophy status from shared preferences,
 * shuffles the trophy array and gives it to TrophyCharacterListAdapter. On the first visit a
 * tutorial sound is started on a background thread. The MediaPlayer field mp is set by that thread
 * and released by a runnable on the main thread, and both hold this activity's monitor while doing
 * so.
 */
package com.ralsavo.android.orangetree;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsavo.android.babyadopter.entities.TrophyCharacter;

import java.util.Random;

public class TrophyList extends Activity implements MediaPlayer.OnCompletionListener {
	
    /**
     * These are refilled from preferences by loadUser on every resume. The trophy status is a long
     * because it is parsed with Long.parseLong.
     */
    private int currentScore = 0;
    private int currentXp = 0;
    private long currentTrophyStatus = 0;
    
    /**
     * Set by playSounds on a worker thread and released by releaseMediaPlayerRunnable; both touch
     * it while holding this activity's lock.
     */
    MediaPlayer mp;

	private ListView lvTrophyList;

	TrophyCharacter[] trophiesArr;
	
	    private TextView lblStatus;
	    private TextView lblHelp;
	    
	    private final String TAG = "OTREE - TrophyList";

	
		public void onCreate(Bundle savedInstanceState) {
			// Android requires window features to be requested before content is set, so this must
			// precede setContentView.
			requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
			super.onCreate(savedInstanceState);	
		    setContentView(R.layout.trophylist);
		    
		    lvTrophyList = findViewById(R.id.lvTrophyList);
			
			LayoutInflater inflater = getLayoutInflater();
	 		// Passing the list as parent with attachToRoot false gives the header list layout
	 		// params; addHeaderView below does the actual attaching.
	 		View header = inflater.inflate(R.layout.header, lvTrophyList,false);
	 		lblStatus = header.findViewById(R.id.lblStatus);
	 		Button buttonMenu = header.findViewById(R.id.btnMenu);
			if(buttonMenu != null)
			{
				buttonMenu.setOnClickListener(ButtonMenuClickListener);
				buttonMenu.setFocusable(true);
				// Starting focus on the menu button gives key and remote navigation a defined
				// entry point.
				buttonMenu.requestFocus();
			}
	 		// Header and footer are added here, before loadUser sets the adapter, and both are
	 		// passed as not selectable.
	 		lvTrophyList.addHeaderView(header, null, false);
	 		
	 		View footer = inflater.inflate(R.layout.footer, lvTrophyList,false);
	 		lblHelp = footer.findViewById(R.id.lblHelp);
	 		footer.setFocusable(false);
	 		lvTrophyList.addFooterView(footer, null, false);
	 	   	
	 		lvTrophyList.setFocusable(true);
	 		// Lets focusable widgets inside rows take focus instead of only the rows themselves.
	 		lvTrophyList.setItemsCanFocus(true);
	 		
	 		// Runs before onResume, whose loadUser reads MyApp.getConstants().
	 		MyApp.loadConstants();
		}

		private final View.OnClickListener ButtonMenuClickListener = 
				new View.OnClickListener()
		{
			public void onClick(final View view) 
			{
				openOptionsMenu();
			}
		};
	    
	    @Override
	    protected void onStop()
	    {
			releaseMediaPlayer();
	    	super.onStop();
	    }
	    
	    public void onPause() 
	    {
	 		// onPause and onStop both only post the release, which runs 50 ms later through
	 		// releaseMediaPlayer.
	 		releaseMediaPlayer();
	 		super.onPause();
	    }
	    
		@Override
		protected void onResume(){
			super.onResume();  // Always call the superclass method first
			// Reloading here refreshes the list and status every time the activity returns to the
			// foreground, not only when it is created.
			loadUser();
		}
		
		/**
		 * When the screen size bucket is above LARGE, the configuration briefly reports LARGE
		 * while the panel opens and is then restored; smaller screens open the menu unchanged.
		 */
		public void openOptionsMenu(){
		    Configuration config = getResources().getConfiguration();
		    if((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
		         > Configuration.SCREENLAYOUT_SIZE_LARGE){
		        int originalScreenLayout = config.screenLayout;
		        config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
		        super.openOptionsMenu();
		        config.screenLayout = originalScreenLayout;
		    } else {
		        super.openOptionsMenu();
		    }
		}
	    
		private void loadUser()
		{
			 SharedPreferences prefLoad =
			    		getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
			    				    
		    	// With no CHAR_ID saved, only the no-character message is shown and the list gets
		    	// no adapter.
		    	if(!prefLoad.contains("CHAR_ID"))
		    	{
		    		this.lblStatus.setText(getString(R.string.nocharacter));
		    		Toast.makeText(this,getString(R.string.nocharacter), Toast.LENGTH_SHORT).show();
		    	}
		    	else
		    	{
		    		String charId = prefLoad.getString("CHAR_ID", "0");
		    		String score = prefLoad.getString("SCORE", "0");
		    		String xp = prefLoad.getString("XP", "0");
		    		String trophyStatus = prefLoad.getString("TROPHY_STATUS", "0");
		    		
		    		if (!charId.equals("0"))
			   		 {
		    			// A missing SCORE gives a score of 3, and XP "0" falls back to the score.
		    			// Stored values must be decimal
		    			// strings, and TROPHY_STATUS must fit a long.
		    			currentScore = 3;
		    			if (prefLoad.contains("SCORE"))
			    			currentScore = Integer.parseInt(score);
		    			
			    		// For example, with neither SCORE nor XP saved, currentScore and currentXp
			    		// both become 3.
			    		currentXp = currentScore;

			    		if (!xp.equals("0"))
			    			currentXp = Integer.parseInt(xp);
			    		
			    		// Reset on each load so a status left from an earlier resume does not
			    		// survive when the stored value is "0".
			    		currentTrophyStatus = 0;
			    		if(!trophyStatus.equals("0"))
			    			currentTrophyStatus = Long.parseLong(trophyStatus); 
		
			    		// Get the trophy list
			    		trophiesArr = MyApp.getConstants().getTrophyCharacterList();
			    		
			    		//Shuffle trophies
			    		shuffleArray();
			    		// The karmax format string receives XP, not score.
			    		lblStatus.setText(String.format(getString(R.string.karmax), currentXp));
			    		
			    		// The adapter receives the shuffled array together with the parsed trophy
			    		// status and XP.
			    		final TrophyCharacterListAdapter adapter = 
			    				new TrophyCharacterListAdapter(trophiesArr, currentTrophyStatus, currentXp);
			    		lvTrophyList.setAdapter(adapter);
			    		
			    		// Item clicks are consumed without any action.
			    		lvTrophyList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) 
									{
										return;
									}
			    			
			    		});
			    		
			    		lvTrophyList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			    		{
							public void onItemSelected(AdapterView<?> parent, View view,
								int position, long id) 
							{
								// Position 0 is the header view, so the highlight is hidden while
								// it is selected.
								if(position == 0)
								{
									lvTrophyList.setSelector(R.color.transparent);
								}
								else
								{
									lvTrophyList.setSelector(R.color.greentrans);
								}
							}

							public void onNothingSelected(AdapterView<?> parent) {
							}
			    		});
			    		
			    		lvTrophyList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			    		
			    		// Green is the starting selector until selection callbacks switch it.
			    		lvTrophyList.setSelector(R.color.greentrans);
			    		lvTrophyList.setDrawSelectorOnTop(true);
			    		
			    		lblHelp.setText(getString(R.string.trophylistblurb));
			   		 
			    		playTutorial();
			   		 }
		    	}
		    	
		}
		
		/**
		 * Returns true only when the tutorial flag is unset. The flag is written right after
		 * playback is started, so the sound is not offered again even when sounds are off or
		 * playback fails.
		 */
		private boolean playTutorial()
		{
			 	SharedPreferences prefLoad =
	    		getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
	    		
			 	Boolean tutorialPlayed = 
			 			prefLoad.getBoolean(MyApp.getConstants().PREFS_TUTORIAL_MINI_PLAYED, false);
			 	
			 	if(!tutorialPlayed)
			 	{
			 		playSoundsAsync(R.raw.howto_mini);
			 		
			 		SharedPreferences.Editor editor = prefLoad.edit();
					editor.putBoolean(MyApp.getConstants().PREFS_TUTORIAL_MINI_PLAYED, true);
					editor.apply();
					
			 		return true;
			 	}
			return false;
		}
		
		/**
		 * Synchronized on the activity, the same lock the release runnable takes, so mp is not
		 * replaced while it is being released. Only the exact value "OFF" silences sound; a
		 * missing key counts as "ON". Exceptions are logged, not thrown.
		 */
		private synchronized void playSounds(int resId)
		{
	        try 
	        {
	        	//Check preferences
	        	SharedPreferences prefLoad =
	 			getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);

	        	String confSounds = prefLoad.getString("CONF_SOUNDS", "ON"); 
		        if(!confSounds.equals("OFF"))
		        {
		        	mp = MediaPlayer.create(getBaseContext(), resId);
			        mp.setOnCompletionListener(this);
					mp.start();
		        }
	        } 
	        catch (Exception ex) 
	        {
	             Log.e(TAG, "Exception playing sounds", ex);
	        }
		}
		
		/**
		 * Carries a resource id so that playSounds can run on a separate thread.
		 */
		private class SoundPlayer implements Runnable
		{
		    private final int playingResId;

		    public SoundPlayer(int resId)
		    {
		    	playingResId = resId;
		    }

		    public void run() 
		    {
		        playSounds(playingResId);
		    }
		}
		
	    @Override
	    public void onCompletion(MediaPlayer _mp) {
	    	if(_mp != null)
	    	{
	           _mp.reset();
	           _mp.release();
	    	}      
	    }
	    
		/**
		 * Fisher-Yates shuffle of trophiesArr in place. For three items, i=2 swaps with an index
		 * from 0 to 2 and i=1 with one from 0 to 1. Arrays of length 0 or 1 skip the loop.
		 */
		private void shuffleArray()
		{	
				TrophyCharacter[] a = trophiesArr;
				
				Random rnd = new Random();
				for (int i = a.length - 1; i > 0; i--)
				{
					// The bound includes i, so an element may keep its place; this is needed for
					// every order to be equally likely.
					int index = rnd.nextInt(i + 1);
					// Simple swap
					TrophyCharacter t = a[index];
					a[index] = a[i];
					a[i] = t;
				}
		}
		

		private void playSoundsAsync(int resID)
		{
			// Each call starts a new thread and keeps no handle to it.
			SoundPlayer r = new SoundPlayer(resID);
			// schedule the runnable to run in a Background thread so as to not block the UI
		    new Thread(r).start();
		}
 
		private final Runnable releaseMediaPlayerRunnable =
			    new Runnable() 
			{
			    public void run() 
			    {
			    	try
			    	{
				    	synchronized (TrophyList.this)
				    	{
					    	if (mp != null)
					    	{
					            mp.release();
					    	}
				    	}
			    	}
			        catch (Exception ex) 
					{
						Log.e(TAG, "Exception in releaseMediaPlayerRunnable.run", ex);
					}
			    }
		};
		
		private void releaseMediaPlayer()
		{
			// The Handler binds to the calling thread's looper, which is the main thread for the
			// lifecycle callbacks that call this.
			Handler handler = new Handler();
		    handler.postDelayed(releaseMediaPlayerRunnable, 50); 	
		}
		
		@Override
		public boolean onCreateOptionsMenu(final Menu menu) {
			
			final MenuInflater inflater = getMenuInflater();
			// TV devices get their own menu resource.
			if(!MyApp.isTV())
			{
				inflater.inflate(R.menu.full, menu);
			}
			else
			{
				inflater.inflate(R.menu.full_tv, menu);
			}
			
			return true;
		}
		
		@Override
		public boolean onOptionsItemSelected(final MenuItem item) {
			
			
			// Handle item selection
			final String packageName = getPackageName();
			// Each branch builds the target class from the package name, e.g. packageName +
			// ".Tools". The trophylist item starts a new instance of this same screen.
			final Intent intent = new Intent();

			if (item.getItemId() == android.R.id.home)
			{
				// The Home or Up button returns to the main screen.
				intent.setClassName(packageName, packageName + ".Main");
				// CLEAR_TOP brings an existing Main forward and finishes activities above it; the
				// other items only stack a new activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			}
			else if (item.getItemId() == R.id.main)
			{
				intent.setClassName(packageName, packageName + ".Main");
				startActivity(intent);
				return true;
			}
	 		else if (item.getItemId() == R.id.tools)
			{
				intent.setClassName(packageName, packageName + ".Tools");
				startActivity(intent);
				return true;
			}
	 		else if (item.getItemId() == R.id.clothesstore)
			{
				intent.setClassName(packageName, packageName + ".ClothesStore");
				startActivity(intent);
				return true;
			}
			else if (item.getItemId() == R.id.careactions)
			{
				intent.setClassName(packageName, packageName + ".CareActions");
				startActivity(intent);
				return true;
			}
			else if (item.getItemId() == R.id.room)
			{
				intent.setClassName(packageName, packageName + ".Room");
				startActivity(intent);
				return true;
			}
			else if (item.getItemId() == R.id.basement)
			{
				intent.setClassName(packageName, packageName + ".Basement");
				startActivity(intent);
				return true;
			}
			else if (item.getItemId() == R.id.deck)
			{
				intent.setClassName(packageName, packageName + ".Deck");
				startActivity(intent);
				return true;
			}
			else if (item.getItemId() == R.id.trophylist)
			{
				intent.setClassName(packageName, packageName + ".TrophyList");
				startActivity(intent);
				return true;
			}
			else if (item.getItemId() == R.id.account)
			{
				intent.setClassName(packageName, packageName + ".Settings");
				startActivity(intent);
				return true;
			}			
			else if (item.getItemId() == R.id.about)
			{
				intent.setClassName(packageName, packageName + ".About");
				startActivity(intent);
				return true;
			}
			else
			{
				// Unknown items go to the default handling.
				return super.onOptionsItemSelected(item);
			}
			
		}

	
	    @Override
	    protected void onDestroy()
	    {
	    	super.onDestroy();
	    	// Walks the whole view tree from the root layout to detach drawables before the
	    	// garbage collection request.
	    	unbindDrawables(findViewById(R.id.trophyListView));
	    	System.gc();
	    }
	    
	    /**
	     * Clears each background's callback so drawables stop referencing their views. It recurses
	     * into children before removing them, and it skips removeAllViews on AdapterView, which
	     * throws for that call. A null view ends in the catch block.
	     */
	    private void unbindDrawables(View view) 
	    {
	    	try
	    	{
		        if (view.getBackground() != null) {
		            view.getBackground().setCallback(null);
		        }
		        if (view instanceof ViewGroup) {
		            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
		                unbindDrawables(((ViewGroup) view).getChildAt(i));
		            }
		            if(!(view instanceof AdapterView<?>))
		            	((ViewGroup) view).removeAllViews();
		        }
	    	}
	        catch (Exception ex) 
			{
				Log.e(TAG, "Exception in unbindDrawables", ex);
			}
	    }
}
