/*
 * Shows the tool store screen: a list of tools under a header holding the player's score and a
 * menu button, filled again on each resume from the app's shared preferences. The list and its
 * click and selection listeners are set up only when a character exists in preferences with a
 * CHAR_ID other than "0". Tapping a row reloads the stored score and owned-tool bitmask, refuses
 * tools already owned or not affordable, and otherwise writes the new bitmask and score back and
 * redraws. Sounds play on short-lived threads through one MediaPlayer field, which a delayed
 * release on pause or stop also touches under the activity's lock.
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

import com.ralsavo.android.babyadopter.entities.Item;

public class Tools extends Activity implements MediaPlayer.OnCompletionListener
{
	// 	Must be defined per class.
	// 		Example:
	//			private final String TAG = "OTREE - MyClassName";
	private final String TAG = "OTREE - Tools";
	
	// Must define per class.
	private ListView lvTools;
	
	// The status label field.
	private TextView lblStatus;
	
	// To contain the values loaded from the preferences.
	private int currentScore = 0;
	/**
	 * Owned-tool bitmask parsed from the TOOL_ID preference; a tool counts as owned when any bit
	 * of its id is set here.
	 */
	private int currentToolStatus = 0;
	
	/**
	 * Most recently created player, written in playSounds and released in
	 * releaseMediaPlayerRunnable, both while holding this activity's lock; each player that
	 * finishes is also reset and released by onCompletion.
	 */
	MediaPlayer mp;

	// Button Menu click action.
	private final Button.OnClickListener ButtonMenuClickListener = new Button.OnClickListener()
	{
		public void onClick(View view) 
		{
			// Goes through the overridden openOptionsMenu below, so the header button also gets
			// the extra-large screen handling.
			openOptionsMenu();
		}
	};	
	
	// Called when the activity is first created.
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		// Window features must be requested before setContentView adds content, so this comes
		// first.
		requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
		super.onCreate(savedInstanceState);
        setContentView(R.layout.tools);
        
        // Initialize the layout elements.
        lvTools = findViewById(R.id.lvTools);
        
        // Get the screen layout header.
        final View headerItem = getLayoutInflater().inflate(R.layout.header, lvTools, false);
		
        // Initialize the layout elements for the header.
        lblStatus = headerItem.findViewById(R.id.lblStatus);
        
        Button btnMenu = headerItem.findViewById(R.id.btnMenu);
        // The header layout may lack a menu button; when present it takes initial focus so
        // keyboard or remote users start on it.
        if (btnMenu != null)
        {
        	btnMenu.setOnClickListener(ButtonMenuClickListener);
        	btnMenu.setFocusable(true);
        	btnMenu.requestFocus();
        }    
        
        // Added with no data and as not selectable; the list then counts the header as position 0,
        // which the click and selection listeners account for. The adapter is set only later, in
        // loadUser.
        lvTools.addHeaderView(headerItem, null, false);
        lvTools.setItemsCanFocus(true);
        
        // Prepare the constants.
        MyApp.loadConstants();
	}
    
	@Override
    protected void onStop()
    {	
		// Both onPause and onStop schedule the same delayed release, and the runnable checks mp
		// for null before releasing.
		releaseMediaPlayer();

		super.onStop();
    }
	
	@Override
    protected void onPause()
    {
		releaseMediaPlayer();
    	
		super.onPause();
    }
	
    @Override
    protected void onResume()
    {
    	super.onResume();
     
    	// Reloading on every resume picks up score or tool changes made on other screens.
    	loadUser();
    }
	
    @Override
    public void openOptionsMenu() 
    {
    	Configuration config = getResources().getConfiguration();
    	
    	// SCREENLAYOUT_SIZE_MASK isolates the size bits, and only extra-large exceeds LARGE. On
    	// those screens the size reads as LARGE only while the framework opens the panel. The
    	// assignment also overwrites the non-size bits, and the whole original value is restored
    	// afterwards.
    	if( (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE )
    	{
    		int originalScreenLayout = config.screenLayout;
    	   
    		config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
    		
    		super.openOptionsMenu();
    		
    		config.screenLayout = originalScreenLayout;
    	}
    	
    	else
    	{
    		super.openOptionsMenu();
    	}
    }
    
    private void loadUser()
    {
    	// Get any shared preferences for the app.
		SharedPreferences settings = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
        
        // Does the character exist?
        if (!settings.contains("CHAR_ID"))
        {
        	// Without CHAR_ID the list gets no adapter; only the message is shown.
        	lblStatus.setText(getString(R.string.nocharacter));
        	
        	Toast.makeText(this, getString(R.string.nocharacter), Toast.LENGTH_SHORT).show();
        }
        
        // Character exists.
        else
        {
	        // Values are stored as strings. A missing SCORE gives the starting score of 3 rather
	        // than the "0" default, and a non-numeric SCORE or TOOL_ID makes Integer.parseInt
	        // throw NumberFormatException.
	        String characterId = settings.getString("CHAR_ID", "0");
	        String score = settings.getString("SCORE", "0");
	        String toolStatus = settings.getString("TOOL_ID", "0");
	        
	        // A CHAR_ID of "0" leaves the list unset, like a missing character, but shows no
	        // message.
	        if (!characterId.equals("0"))
	        {	        	
	        	if (!settings.contains("SCORE"))
	        	{
	        		// no score saved yet: 3
	        		currentScore = 3;
	        	}
	        	else
	        	{
	        		currentScore = Integer.parseInt(score);	        		
	        	}
	        	
	        	currentToolStatus = Integer.parseInt(toolStatus);
	        	
	        	lblStatus.setText(String.format(getString(R.string.currentscorexpoints), currentScore));
	        	
	        	// The adapter receives the owned bitmask so it can mark owned rows. A new adapter
	        	// is built on every load, including after each purchase.
	        	ItemListAdapter adapter = new ItemListAdapter(MyApp.getConstants().getToolList(), currentToolStatus);
	        	
	    		lvTools.setAdapter(adapter);
	    		
	    		lvTools.setOnItemClickListener(new ListView.OnItemClickListener()
	    		{
	    		    public void onItemClick(AdapterView<?> listViewArg, View itemArg, int position, long arg3)
	    		    {
	    		    	// Header takes up the first position.
	    		    	if (position > 0)
	    		    	{
	    		    		// Position 0 is the header, so the tool index is the position minus
	    		    		// one: tapping position 3 buys tool index 2.
	    		    		purchaseTool(position - 1);
	    		    	}
	    		    }
	    		});
	    		
	    		lvTools.setOnItemSelectedListener(new ListView.OnItemSelectedListener()
	    		{
	    		    @Override
	    		    public void onItemSelected(AdapterView<?> listViewArg, View itemArg, int position, long arg3)
	    		    {
	    		        // Fixes the empty selector in the header.
	    		    	if (position == 0)
	    		    	{
	    		    		// The header cannot be selected, so a transparent selector avoids
	    		    		// drawing a highlight over it when focus lands at position 0.
	    		    		lvTools.setSelector(R.color.transparent);
	    		    	}
	    		    	
	    		    	else
	    		    	{
	    		    		lvTools.setSelector(R.color.greentrans);
	    		    	}
	    		    }

	    		    @Override
	    		    public void onNothingSelected(AdapterView<?> arg0)
	    		    {
	    		    }
	    		});
	    		
	    		lvTools.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	    		lvTools.setSelector(R.color.greentrans);
	    		lvTools.setDrawSelectorOnTop(true);
	        }
        }
    }
    
    /**
     * Runs on the threads started by playSoundsAsync and is synchronized on the activity, so it
     * never overlaps the delayed release that reads mp. Any failure is logged and the sound is
     * skipped, including a null player returned by MediaPlayer.create.
     */
    private synchronized void playSounds(int RsrcId) 
    {
		try
		{
	    	// Get any shared preferences for the app.
			SharedPreferences settings = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
	
	    	// Sounds are on unless CONF_SOUNDS is exactly "OFF"; a missing setting counts as on.
	    	if (!settings.getString("CONF_SOUNDS", "ON").equals("OFF")) 
			{
		   		mp = MediaPlayer.create(getBaseContext(), RsrcId);
		   		mp.setOnCompletionListener(this);
		   		mp.start();
	    	}
		}
		catch (Exception e)
		{
			Log.e(TAG, "Exception playing sounds", e);
		}
    }
    
    // Loads the prefs for values that will be changing hence "fresh"
    // Side-effect of having the variables available with new values.
    private void loadFreshPrefs()
    {
    	// Get any shared preferences for the app.
		SharedPreferences settings = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
        
        String characterId = settings.getString("CHAR_ID", "0");
		String score = settings.getString("SCORE", "0");
        String toolStatus = settings.getString("TOOL_ID", "0");

        // Unlike loadUser this touches no views. When CHAR_ID is missing or "0", the fields keep
        // their previous values.
        if (!characterId.equals("0"))
        {
        	if (!settings.contains("SCORE"))
        	{
        		// no score saved yet: 3
        		currentScore = 3;
        	}
        	else
        	{
        		currentScore = Integer.parseInt(score);	        		
        	}
        	
        	currentToolStatus = Integer.parseInt(toolStatus);
        }
    }
    
    /**
     * toolIndex is an index into the tool list, not a tool id. Preferences are reloaded first, so the
     * balance and owned flags are current even if they changed while this screen stayed open.
     */
    private void purchaseTool(int toolIndex)
    {    	
    	// Get the fresh preferences variable values.
    	loadFreshPrefs();
    	
    	Item currentItem = MyApp.getConstants().getToolList()[toolIndex];
    	
    	// Computed before the ownership check but used only for unowned tools: a score of 10 and a
    	// price of 4 give 6, while a price of 12 gives -2 and the purchase is refused.
    	int nextScore = this.currentScore - currentItem.getPrice();
    	
    	// Already purchased?
    	if (!((currentItem.getId() & currentToolStatus) == 0))
    	{
    		// A nonzero AND means some bit of the tool's id is already in the owned mask: mask 5
    		// with id 4 gives 4, so the tool counts as owned.
    		playSoundsAsync(R.raw.generic_failure);
    		
    		Toast.makeText(this, currentItem.getName() + " " + getString(R.string.alreadypurchased), Toast.LENGTH_SHORT).show();
    	}
    	
    	// Not already purchased so validate the balance isn't negative.
    	else
    	{
	    	// Is there enough to make the purchase?
	    	if (nextScore >= 0)
	    	{
	    		// Adding the id sets its bits because the check above found none of them set: mask
	    		// 5 plus id 2 gives 7, the same as 5 | 2.
	    		int nextToolStatus = this.currentToolStatus + currentItem.getId();
	    			    		
	    		// Get any shared preferences for the app.
	    		SharedPreferences settings = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
	
	    		// Get a SharedPreferences editor.
		        SharedPreferences.Editor prefsEditor = settings.edit();
		
		        // Set and save the preferences.
		        prefsEditor.putString("TOOL_ID", Integer.toString(nextToolStatus));
		        // The score is written under the PREFS_SCORE constant's key, while TOOL_ID is
		        // written by its literal name.
		        prefsEditor.putString(MyApp.getConstants().PREFS_SCORE, Integer.toString(nextScore));
		
		        // apply updates the in-memory preferences at once and writes to disk in the
		        // background, so the loadUser call below reads the new values.
		        prefsEditor.apply();
		        
		        // Play a success sound.
		        playSoundsAsync(R.raw.generic_success);
	
		        Toast.makeText(this, currentItem.getName() + " " + getString(R.string.purchasedSuccessfully), Toast.LENGTH_SHORT).show();
		        
		        // Reload the user preferences, so any UI widgets get updated.
		        loadUser();
	    	}
	    	else
	    	{
	    		playSoundsAsync(R.raw.generic_failure);
	    		
	    		Toast.makeText(this, String.format(getString(R.string.notEnoughPointsToPurchaseX), currentItem.getName()), Toast.LENGTH_SHORT).show();
	    	}
    	}
    }
    
    /**
     * Reset then release frees the finished player; mp may still refer to it afterwards.
     */
    public void onCompletion(MediaPlayer mediaPlayer) 
    {
       if(mediaPlayer!=null)
       {
    	   mediaPlayer.reset();
           mediaPlayer.release();
       }
    }
 
    /**
	Play specified sound effect on a separate thread.
     **/
    private void playSoundsAsync(int rsrcId)
    {
    	// Each call starts a new thread; concurrent sounds wait on playSounds' lock one after
    	// another.
    	SoundPlayer sepPlayer = new SoundPlayer(rsrcId);
    	Thread t = new Thread(sepPlayer);
        
        t.start();
    }
    
    /** Runnable for playSoundsAsync **/
	private class SoundPlayer implements Runnable
	{	
		private final int playingResId;
		  
	  	public SoundPlayer(int resId) 
	  	{
	  		super();
	  		
	          playingResId = resId;
	  	}
		  
		public void run() 
		{
			playSounds(playingResId);
		}
	}
	
	/**
	  Backup user data on a separate thread.
     **/
    private void backupDataAsync()
    {
    	// The backup runs on its own thread with this activity as the context, and nothing waits
    	// for it to finish.
    	BackupInitializer sepBack = new BackupInitializer();
    	Thread t = new Thread(sepBack);

        t.start();
    }
    
    /** Runnable for backupDataAsync **/
	private class BackupInitializer implements Runnable
	{
		public BackupInitializer() 
		{
			super();
		}
		
		public void run() 
		{
			// Initialize Utilities Class.
			Utils util = new Utils();
			 
			// Initiate Backup.
			util.backupData(Tools.this);	
		}
	}
	
	// Pause a moment to give the system time to finish playing the sound.
	private void releaseMediaPlayer()
	{
		// Pause, so the mediaplayer can finish playing things.
		Handler releaseMPHandler = new Handler();
		// The Handler is bound to the calling thread, the main thread in lifecycle callbacks, and
		// runs the release 50 ms later.
		releaseMPHandler.postDelayed(releaseMediaPlayerRunnable, 50);
	}
	private final Runnable releaseMediaPlayerRunnable = new Runnable() 
	{
		public void run() 
		{
			try 
			{
				// Same lock as playSounds, so a release cannot interleave with creating and
				// starting a player.
				synchronized (Tools.this)
				{
					if (mp != null) 
					{
						mp.release();
					}
				}
			} 
			catch (Exception e) 
			{
				Log.e(TAG, "Exception in releaseMediaPlayerRunnable.run", e);
			}
		}
	};

	@Override
    public boolean onCreateOptionsMenu(Menu mnuMain)
    {
    	MenuInflater mi = getMenuInflater();
    	
    	// TV devices get their own menu resource.
    	if (!MyApp.isTV()) mi.inflate(R.menu.full, mnuMain);
    	else mi.inflate(R.menu.full_tv, mnuMain);
    	
    	return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
		String packageName = this.getPackageName();
		
        Intent intent = new Intent();
        
        int id = item.getItemId();
        if (id == android.R.id.home) 
        {
        	intent.setClassName(packageName, packageName + ".Main");
    		// Home returns to Main, clearing the activities above an existing Main rather than
    		// stacking another one.
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(intent);
    		
            return true;
        }
        else if (id == R.id.main)
        {
    		intent.setClassName(packageName, packageName + ".Main");    
    		startActivity(intent);
    		
            return true;
        }
        else if (id == R.id.tools) 
        {
	        // Choosing tools from this screen starts a new instance of this same screen.
	        intent.setClassName(packageName, packageName + ".Tools");    
	        startActivity(intent);

	        return true;
        }
        else if (id == R.id.clothesstore) 
        {
	        intent.setClassName(packageName, packageName + ".ClothesStore");    
	        startActivity(intent);
	
	        return true;
        }
        else if (id == R.id.careactions) 
        {
	        intent.setClassName(packageName, packageName + ".CareActions");    
	        startActivity(intent);
	
	        return true;
        }
        else if (id == R.id.room) 
        {
	        intent.setClassName(packageName, packageName + ".Room");    
	        startActivity(intent);
	        
	        return true;
        }
        else if (id == R.id.basement) 
        {
	        intent.setClassName(packageName, packageName + ".Basement");    
	        startActivity(intent);
	        
	        return true;
        }
        else if (id == R.id.deck) 
        {
	        intent.setClassName(packageName, packageName + ".Deck");    
	        startActivity(intent);
	        
	        return true;
        }
        else if (id == R.id.trophylist) 
        {
	        intent.setClassName(packageName, packageName + ".TrophyList");    
	        startActivity(intent);
	        
	        return true;
        }
        else if (id == R.id.account) 
        {
            intent.setClassName(packageName, packageName + ".Settings");    
            startActivity(intent);
    		
    		return true;
        }
        else if (id == R.id.about) 
        {
            intent.setClassName(packageName, packageName + ".About");    
            startActivity(intent);
            
            return true;
        }
        
        // Ids not handled here fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
	
	@Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	
		// Walks the view tree so backgrounds no longer call back into destroyed views.
		unbindDrawables(findViewById(R.id.toolsView));
		
		System.gc();
    }

	/**
	 * Recursive: each child is handled before its parent's children are removed. A null view
	 * throws inside the try and is only logged.
	 */
	private void unbindDrawables(View view) 
	{
		try
		{
			if (view.getBackground() != null) 
			{
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) 
			{
				ViewGroup viewGroup = (ViewGroup) view;
				for (int i = 0; i < viewGroup.getChildCount(); i++) 
				{
					unbindDrawables(viewGroup.getChildAt(i));
				}
	
				// AdapterView does not support removeAllViews and throws, so its children are left
				// to the adapter.
				if (!(view instanceof AdapterView)) 
				{
					viewGroup.removeAllViews();
				}
			}
		}
		catch (Exception e) 
		{
			Log.e(TAG, "Exception in unbindDrawables", e);
		}
	}
	
}
