/*
 * Shows the care actions of the saved character and pays each tapped action's award into the saved
 * score and xp, no more than once per care delay. onResume calls loadUser, which reads the
 * preferences, redraws the status header and binds the list. A tap goes to performAction, which
 * rereads the preferences through loadFreshPrefs and checks the time since CARE_TIME; it either
 * refuses with a wait sound and toast, or writes the new score, xp and time, plays the action's
 * sound and steps animation, starts a backup thread and calls loadUser again. The fields
 * currentScore, currentXp and currentCareTime carry the loaded values between these methods, and
 * mp holds the last player that playSounds created, for release on pause and stop.
 */
package com.ralsavo.android.orangetree;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsavo.android.babyadopter.entities.Action;

import java.util.Date;

/**
 * Care actions screen. Each action pays its award to the score and xp, at most once every
 * CARE_DELAY_MINUTES minutes; the time of the last paid action is kept in CARE_TIME.
 */
public class CareActions extends Activity implements MediaPlayer.OnCompletionListener
{
	/**
	 * Tag of the Log.e calls in this class.
	 */
	private final String TAG = "OTREE - CareActions";
	
	private ListView lvCareActions;
	
	// The status label field.
	private TextView lblStatus;
	
	// Shows the steps animation of the last action performed.
	private ImageView imgViewCareSteps;
	
	// To contain the values loaded from the preferences.
	private int currentScore = 0;
	private int currentXp = 0;
	/**
	 * Milliseconds since the epoch, as Date.getTime gives them and CARE_TIME stores them; 0 when
	 * nothing was saved, so the first action's elapsed time far exceeds the delay and it is paid.
	 */
	private long currentCareTime = 0;
	
	/**
	 * Set from the sound threads by playSounds, so only the latest player is held here.
	 */
	MediaPlayer mp;

	// Button Menu click action.
	private final Button.OnClickListener ButtonMenuClickListener = new Button.OnClickListener()
	{
		public void onClick(View view) 
		{
			openOptionsMenu();
		}
	};	
	
	// Called when the activity is first created.
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		// requestWindowFeature has to come before setContentView, or Android throws once the
		// content is added.
		requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
		super.onCreate(savedInstanceState);
        setContentView(R.layout.careactions);
        
        // Initialize the layout elements.
        lvCareActions = findViewById(R.id.lvCareActions);
        imgViewCareSteps = findViewById(R.id.imgViewCareSteps);
        
        // Get the screen layout header.
        final View headerItem = getLayoutInflater().inflate(R.layout.header, lvCareActions, false);
		
        // Initialize the layout elements for the header.
        lblStatus = headerItem.findViewById(R.id.lblStatus);
        
        // The null check lets a header layout without a menu button still load; requestFocus puts
        // the focus on the button when the screen opens.
        Button btnMenu = headerItem.findViewById(R.id.btnMenu);
        if (btnMenu != null)
        {
        	btnMenu.setOnClickListener(ButtonMenuClickListener);
        	btnMenu.setFocusable(true);
        	btnMenu.requestFocus();
        }    
        
        // The header takes list position 0, so every action row sits one position after its
        // index in the action list.
        lvCareActions.addHeaderView(headerItem, null, false);
        lvCareActions.setItemsCanFocus(true);
        
        // Prepare the constants.
        MyApp.loadConstants();
	}
    
	@Override
    protected void onStop()
    {	
		// The release is posted 50 ms ahead, so a sound that is still playing is cut after that
		// pause.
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
     
    	// Runs on every resume, so a score changed on another screen shows here.
    	loadUser();
    }
	
    @Override
    public void openOptionsMenu() 
    {
    	Configuration config = getResources().getConfiguration();
    	
    	// Screen sizes above large, e.g. SCREENLAYOUT_SIZE_XLARGE (4) against LARGE (3), are
    	// reported as large only for the super call.
    	if( (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE )
    	{
    		int originalScreenLayout = config.screenLayout;
    	   
    		// This replaces every bit of screenLayout, not only the size, which is why the whole
    		// original value is put back after the call.
    		config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
    		
    		super.openOptionsMenu();
    		
    		config.screenLayout = originalScreenLayout;
    	}
    	
    	else
    	{
    		super.openOptionsMenu();
    	}
    }
    
    /**
     * With no CHAR_ID it shows the no-character text; with CHAR_ID "0" it changes nothing. Any
     * other id sets a new adapter and click listener on each call.
     */
    private void loadUser()
    {
    	// Get any shared preferences for the app.
		SharedPreferences settings = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
        
        // Does the character exist?
        if (!settings.contains("CHAR_ID"))
        {
        	lblStatus.setText(getString(R.string.nocharacter));
        	
        	Toast.makeText(this, getString(R.string.nocharacter), Toast.LENGTH_SHORT).show();
        }
        
        // Character exists.
        else
        {
        	if (!settings.getString("CHAR_ID", "0").equals("0"))
        	{
        		loadFreshPrefs();
        		
	        	lblStatus.setText(String.format(getString(R.string.currentscorexpoints), currentScore));
	        	
	    		// A new adapter on each call redraws every row after an action.
	    		lvCareActions.setAdapter(new ActionListAdapter(MyApp.getConstants().getCareActionList()));
	    		
	    		lvCareActions.setOnItemClickListener(new ListView.OnItemClickListener()
	    		{
	    		    public void onItemClick(AdapterView<?> listViewArg, View itemArg, int position, long arg3)
	    		    {
	    		    	// Header takes up the first position.
	    		    	if (position > 0)
	    		    	{
	    		    		// Subtracting one turns the list position into an index of the care
	    		    		// action list.
	    		    		performAction(position - 1);
	    		    	}
	    		    }
	    		});
        	}
        }
    }
    
    /**
     * Reads CONF_SOUNDS on each call, so a change in the settings applies to the next sound; a
     * missing key counts as "ON". Any exception from creating or starting the player is logged and
     * the sound skipped.
     */
    private void playSounds(int RsrcId) 
    {
		try
		{
	    	// Get any shared preferences for the app.
			SharedPreferences settings = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
	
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
    private void loadFreshPrefs()
    {
		// Every value is stored as a string and parsed here.
		SharedPreferences settings = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
        
        String characterId = settings.getString("CHAR_ID", "0");
		String score = settings.getString("SCORE", "0");
		String xp = settings.getString("XP", "0");
		String careTime = settings.getString("CARE_TIME", "0");

        // With CHAR_ID "0" the fields keep their earlier values.
        if (!characterId.equals("0"))
        {
        	// no score saved yet: 3
        	currentScore = 3;
        	// A SCORE that is present but not a whole number throws NumberFormatException.
        	if (settings.contains("SCORE")) currentScore = Integer.parseInt(score);
        	
        	// XP missing or "0" gives xp equal to the score: with SCORE "12" and no XP, both are
        	// 12.
        	currentXp = currentScore;
        	if (!xp.equals("0")) currentXp = Integer.parseInt(xp);
        	
        	// A missing CARE_TIME parses as 0.
        	currentCareTime = Long.parseLong(careTime);
        }
    }
    
    private void performAction(int actionIndex)
    {
    	// Get the fresh preferences variable values.
    	loadFreshPrefs();
    	
    	// Indexes the same care action list that loadUser gave the adapter, so the index matches
    	// the tapped row.
    	Action currentAction = MyApp.getConstants().getCareActionList()[actionIndex];
    	
    	long currentUnixTime = new Date().getTime();
    	// Example: a CARE_TIME 150000 ms ago gives 150 s elapsed.
    	long elapsedCareTimeSeconds = (currentUnixTime - currentCareTime) / 1000;
    	// The cast comes before the multiplication, so it is done in long arithmetic.
    	long delaySeconds = (long) MyApp.getConstants().CARE_DELAY_MINUTES * 60;
    	
    	if (elapsedCareTimeSeconds < delaySeconds)
    	{
    		playSoundsAsync(R.raw.generic_wait);
    		
    		// Rounded up as crackEgg does: 80 s left shows 2 minutes, and never 0.
    		long remainingDelayMinutes = ((delaySeconds - elapsedCareTimeSeconds) / 60) + 1;
    		
    		// The format takes the rounded-up minute count.
    		Toast.makeText(this, String.format(getString(R.string.pleasewaitxminutes), remainingDelayMinutes), Toast.LENGTH_SHORT).show();
    	}
    	else
    	{
    		SharedPreferences settings = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
    		
	        SharedPreferences.Editor prefsEditor = settings.edit();
	        // apply updates the in-memory preferences at once and writes to disk later, so the
	        // loadUser call below already reads the new score.
	        prefsEditor.putString(MyApp.getConstants().PREFS_SCORE, Integer.toString(currentScore + currentAction.getAward()));
	        prefsEditor.putString(MyApp.getConstants().PREFS_XP, Integer.toString(currentXp + currentAction.getAward()));
	        // Storing now starts the next delay.
	        prefsEditor.putString("CARE_TIME", Long.toString(currentUnixTime));
	        prefsEditor.apply();
	        
	        playSoundsAsync(currentAction.getSoundResId());
	        
	        // The steps layout is an animation-list, which comes back as an AnimationDrawable.
	        imgViewCareSteps.setBackgroundResource(currentAction.getStepsLayoutResId());
	        ((AnimationDrawable) imgViewCareSteps.getBackground()).start();
	        
	        Toast.makeText(this, String.format(getString(R.string.plusxpoints), currentAction.getAward()), Toast.LENGTH_SHORT).show();
	        
	        // The backup runs on its own thread, off the main thread.
	        backupDataAsync();
	        
	        // Reload the user preferences, so the status gets redrawn.
	        loadUser();
    	}
    }
    
    /**
     * Called as each player finishes, so every finished player is reset and released, not only the
     * one in mp.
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
    	// Each sound gets its own thread, so sounds can overlap.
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
			// Runs on the worker thread, where MediaPlayer.create and start are called.
			playSounds(playingResId);
		}
	}
	
	/**
	  Backup user data on a separate thread.
     **/
    private void backupDataAsync()
    {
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
		
		/**
		 * backupData gets this activity as its context, from the worker thread.
		 */
		public void run() 
		{
			// Initialize Utilities Class.
			Utils util = new Utils();
			 
			// Initiate Backup.
			util.backupData(CareActions.this);	
		}
	}
	
	// Pause a moment to give the system time to finish playing the sound.
	private void releaseMediaPlayer()
	{
		// Pause, so the mediaplayer can finish playing things.
		Handler releaseMPHandler = new Handler();
		// The Handler is created on the main thread by onPause or onStop, so the runnable runs
		// there; it reads mp when it runs, not when it is posted.
		releaseMPHandler.postDelayed(releaseMediaPlayerRunnable, 50);
	}
	private final Runnable releaseMediaPlayerRunnable = new Runnable() 
	{
		public void run() 
		{
			try 
			{
				// mp is null until a sound has played.
				if (mp != null) 
				{
					mp.release();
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
        // NEW_TASK with CLEAR_TOP closes the activities above an existing Main; the other items
        // start a new activity on top of this one.
        if (id == android.R.id.home) 
        {
        	intent.setClassName(packageName, packageName + ".Main");
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(intent);
    		
            return true;
        }
        else if (id == R.id.main)
        {
    		// Each target is found by its class name under the package name, so it must sit
    		// directly in that package.
    		intent.setClassName(packageName, packageName + ".Main");    
    		startActivity(intent);
    		
            return true;
        }
        else if (id == R.id.tools) 
        {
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
	        // Starts another CareActions on top of this one.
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
        
        // Ids not handled above go to the default handling.
        return super.onOptionsItemSelected(item);
    }
	
	@Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	
		// Clears the drawable callbacks of every view under careActionsView, so the drawables no
		// longer refer to their views.
		unbindDrawables(findViewById(R.id.careActionsView));
		
		System.gc();
    }

	private void unbindDrawables(View view) 
	{
		try
		{
			// setCallback(null) detaches the background drawable from its view.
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
	
				// AdapterView throws UnsupportedOperationException on removeAllViews, so its
				// children are only unbound.
				if (!(view instanceof AdapterView)) 
				{
					viewGroup.removeAllViews();
				}
			}
		}
		catch (Exception e) 
		{
			// A failure during the unbinding is logged, and the destroy goes on.
			Log.e(TAG, "Exception in unbindDrawables", e);
		}
	}
	
}
