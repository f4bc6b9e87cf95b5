/*
 * Runs the home screen from saved SharedPreferences values. onResume calls loadUser, which shows
 * the adoption list when CHAR_ID is missing, and otherwise the tree picture plus one button per
 * main action. Adopting a character, or a successful action, writes new string values with apply()
 * and then calls loadUser again, so the screen is redrawn from the saved state. runAction first
 * reloads the fields through loadFreshPrefs and then dispatches by action id; each action checks
 * its own precondition. Sounds and backups run on new threads, and the latest MediaPlayer is
 * released shortly after the screen pauses or stops.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsavo.android.babyadopter.entities.Action;
import com.ralsavo.android.babyadopter.entities.Item;

import java.util.Date;
import java.util.Random;

/**
 * Home screen. Without a saved character it lists the characters to adopt; with one it shows the
 * orange tree and its actions: water, harvest, juice and sell, which earn the score points that
 * every store spends.
 */
public class Main extends Activity implements MediaPlayer.OnCompletionListener
{
	/**
	 * Log tag for the exceptions caught in playSounds, releaseMediaPlayerRunnable and
	 * unbindDrawables.
	 */
	private final String TAG = "OTREE - Main";
	
	private ListView lvCharacters;
	private ImageView imgTree;
	private LinearLayout actionLayout;
	
	// The status label field.
	private TextView lblStatus;
	
	// To contain the values loaded from the preferences.
	private int currentScore = 0;
	private int currentXp = 0;
	/**
	 * Number of waterings since the last harvest. harvestTree sets it back to 0, and loadUser uses
	 * it to pick the tree step.
	 */
	private int currentWaterCount = 0;
	/**
	 * Epoch milliseconds of the last paid watering, as written by waterTree. It is 0 when nothing
	 * is saved.
	 */
	private long currentWaterTime = 0;
	/**
	 * Oranges held. makeJuice turns them into bottles, and sellProduce turns them into points.
	 */
	private int currentOranges = 0;
	private int currentBottles = 0;
	
	/**
	 * Set on a worker thread by playSounds, with each call replacing it. Only the player it holds
	 * last is reachable for releaseMediaPlayerRunnable.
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
		// Window features must be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
		super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        lvCharacters = findViewById(R.id.lvCharacters);
        imgTree = findViewById(R.id.imgTree);
        actionLayout = findViewById(R.id.actionLayout);
        lblStatus = findViewById(R.id.lblStatus);
        
        // The layout may lack the menu button, hence the null check. When present, it takes the
        // initial focus.
        Button btnMenu = findViewById(R.id.btnMenu);
        if (btnMenu != null)
        {
        	btnMenu.setOnClickListener(ButtonMenuClickListener);
        	btnMenu.setFocusable(true);
        	btnMenu.requestFocus();
        }
        
        // The list has no header, so a row's position is its index in the character list.
        lvCharacters.setOnItemClickListener(new ListView.OnItemClickListener()
        {
        	public void onItemClick(AdapterView<?> listViewArg, View itemArg, int position, long arg3)
        	{
        		adoptCharacter(position);
        	}
        });
        
        // Prepare the constants.
        MyApp.loadConstants();
	}
    
	@Override
    protected void onStop()
    {	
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
    	
    	// Starts the app-wide music through MyApp, unless MyApp reports that it is already
    	// playing.
    	if (!MyApp.getIsMusicPlaying()) MyApp.startPlayingMusic(MyApp.getContext());
     
    	// Runs on every resume, so values changed on other screens are shown when the user
    	// returns.
    	loadUser();
    }
	
    @Override
    public void openOptionsMenu() 
    {
    	Configuration config = getResources().getConfiguration();
    	
    	// For size bits above LARGE (XLARGE, for instance), the configuration claims plain LARGE
    	// only for the call to super.openOptionsMenu. The saved value, including its non-size
    	// bits, is then put back.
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
		SharedPreferences settings = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
        
        // No character: the list of characters to adopt.
        if (!settings.contains("CHAR_ID"))
        {
        	lblStatus.setText(getString(R.string.nocharacter));
        	
        	Toast.makeText(this, getString(R.string.nocharacter), Toast.LENGTH_SHORT).show();
        	
        	// Each resume without a character builds a new adapter. The list is shown, while the
        	// tree and the action row are hidden.
        	lvCharacters.setAdapter(new CharacterListAdapter(MyApp.getConstants().getCharacterList()));
        	lvCharacters.setVisibility(View.VISIBLE);
        	imgTree.setVisibility(View.GONE);
        	actionLayout.setVisibility(View.GONE);
        }
        
        // Character exists: the tree and its actions.
        else if (loadFreshPrefs())
        {
        	// Reached only when loadFreshPrefs returned true. A CHAR_ID of "0" skips both branches
        	// and leaves the views as they were.
        	String characterName = settings.getString("NEW_NAME", "");
        	if (characterName.isEmpty())
        	{
        		// A missing or empty NEW_NAME falls back to the listed character whose id equals
        		// CHAR_ID. If no id matches, the name stays empty.
        		int characterId = Integer.parseInt(settings.getString("CHAR_ID", "0"));
        		// The loop has no break, so with duplicate ids the last match wins.
        		for (com.ralsavo.android.orangetree.entities.Character character : MyApp.getConstants().getCharacterList())
        		{
        			if (character.getId() == characterId) characterName = character.getName();
        		}
        	}
        	
        	// The four values go to mainstatus in this order: name, score, oranges, bottles.
        	lblStatus.setText(String.format(getString(R.string.mainstatus), characterName, currentScore, currentOranges, currentBottles));
        	
        	// The tree grows one step per watering and stays at its last step.
        	Item[] treeSteps = MyApp.getConstants().getTreeStepList();
        	// The index is capped at the last step. With five steps, water counts 0 to 4 show
        	// steps 0 to 4, and a count of 7 still shows step 4.
        	Item treeStep = treeSteps[Math.min(currentWaterCount, treeSteps.length - 1)];
        	imgTree.setImageResource(treeStep.getResId());
        	imgTree.setContentDescription(treeStep.getName());
        	
        	// Each action's resource is a layout holding one Button.
        	actionLayout.removeAllViews();
        	// The row was emptied just above, so repeated loadUser calls don't stack duplicate
        	// buttons. Each inflated layout must have a Button at its root, or the cast throws.
        	for (final Action action : MyApp.getConstants().getMainActionList())
        	{
        		Button btnAction = (Button) getLayoutInflater().inflate(action.getResId(), actionLayout, false);
        		btnAction.setText(action.getName());
        		btnAction.setOnClickListener(new Button.OnClickListener()
        		{
        			public void onClick(View view)
        			{
        				// Each listener captures its own final Action, so a button always runs the
        				// action it was built for.
        				runAction(action);
        			}
        		});
        		actionLayout.addView(btnAction);
        	}
        	
        	// The inverse of the no-character branch: the list is hidden, and the tree and buttons
        	// are shown.
        	lvCharacters.setVisibility(View.GONE);
        	imgTree.setVisibility(View.VISIBLE);
        	actionLayout.setVisibility(View.VISIBLE);
        }
    }
    
    // Loads the prefs for values that will be changing hence "fresh"
    // Side-effect of having the variables available with new values.
    // Returns false when the saved character id is "0", which counts as no character.
    private boolean loadFreshPrefs()
    {
		SharedPreferences settings = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
        
        String characterId = settings.getString("CHAR_ID", "0");
		String score = settings.getString("SCORE", "0");
		String xp = settings.getString("XP", "0");

        // On "0" the method returns before any assignment, so the fields keep their previous
        // values.
        if (characterId.equals("0")) return false;
        
        // no score saved yet: 3, and XP falls back to the score
        currentScore = 3;
        // Score and XP treat a stored "0" differently. A saved SCORE of "0" stays 0, but a saved
        // XP of "0" counts as unset and copies the score. For example, SCORE "12" with XP "0"
        // gives XP 12.
        if (settings.contains("SCORE")) currentScore = Integer.parseInt(score);
        
        currentXp = currentScore;
        if (!xp.equals("0")) currentXp = Integer.parseInt(xp);
        
        // All four keys default to "0" when absent. Every value is stored as a string and parsed
        // here.
        currentWaterCount = Integer.parseInt(settings.getString("WATER_COUNT", "0"));
        currentWaterTime = Long.parseLong(settings.getString("WATER_TIME", "0"));
        currentOranges = Integer.parseInt(settings.getString("ORANGES", "0"));
        currentBottles = Integer.parseInt(settings.getString("BOTTLES", "0"));
        
        return true;
    }
    
    private void adoptCharacter(int position)
    {
    	// The list has no header, so position indexes the character list directly.
    	com.ralsavo.android.orangetree.entities.Character character = MyApp.getConstants().getCharacterList()[position];
    	String award = Integer.toString(MyApp.getConstants().ADOPT_AWARD);
    	
    	SharedPreferences.Editor prefsEditor = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE).edit();
    	prefsEditor.putString("CHAR_ID", Integer.toString(character.getId()));
    	// Score and XP are both overwritten with ADOPT_AWARD. Other keys, such as ORANGES or
    	// WATER_COUNT, are left as they were.
    	prefsEditor.putString(MyApp.getConstants().PREFS_SCORE, award);
    	prefsEditor.putString(MyApp.getConstants().PREFS_XP, award);
    	// apply() updates the in-memory preferences at once and writes to disk later, so the
    	// loadUser call below already sees the new CHAR_ID.
    	prefsEditor.apply();
    	
    	loadUser();
    }
    
    /**
     * Runs a main action by its id on fresh preferences. Each action saves its values and returns
     * true, or shows a toast and returns false when it can not be done.
     */
    private void runAction(Action action)
    {
    	// Reloads the saved values so each action works from them rather than from what was shown
    	// when the buttons were built.
    	loadFreshPrefs();
    	
    	Constants constants = MyApp.getConstants();
    	boolean done = false;
    	
    	// These ids must match those of the main action list. Any other id leaves done false, so
    	// nothing is saved, played or redrawn.
    	switch (action.getId())
    	{
    		case 1: done = waterTree(constants); break;
    		case 2: done = harvestTree(constants); break;
    		case 3: done = makeJuice(constants); break;
    		case 4: done = sellProduce(constants); break;
    	}
    	
    	if (done)
    	{
    		// Sound, backup and redraw happen only when the action reported success.
    		playSoundsAsync(action.getSoundResId());
    		
    		backupDataAsync();
    		
    		loadUser();
    	}
    }
    
    private boolean waterTree(Constants constants)
    {
    	long currentUnixTime = new Date().getTime();
    	// Milliseconds are truncated to whole seconds. With no saved WATER_TIME, the stored 0
    	// makes the elapsed time the whole epoch time, so the first watering is never held back.
    	long elapsedWaterTimeSeconds = (currentUnixTime - currentWaterTime) / 1000;
    	// Widened to long before the multiplication by 60, so the product is computed in long.
    	long waitSeconds = (long) constants.MINUTES_TO_WAIT_BEFORE_WATER * 60;
    	
    	// A low score waters without waiting.
    	if (currentScore <= constants.MAX_SCORE_NODELAY_WATER || elapsedWaterTimeSeconds >= waitSeconds)
    	{
    		// Either test is enough. The score and XP each gain POINTS_PER_WATERING, the count
    		// rises by one, and WATER_TIME restarts the wait.
    		SharedPreferences.Editor prefsEditor = this.getSharedPreferences(constants.PREFS_NAME, MODE_PRIVATE).edit();
    		prefsEditor.putString(constants.PREFS_SCORE, Integer.toString(currentScore + constants.POINTS_PER_WATERING));
    		prefsEditor.putString(constants.PREFS_XP, Integer.toString(currentXp + constants.POINTS_PER_WATERING));
    		prefsEditor.putString("WATER_COUNT", Integer.toString(currentWaterCount + 1));
    		prefsEditor.putString("WATER_TIME", Long.toString(currentUnixTime));
    		prefsEditor.apply();
    		
    		return true;
    	}
    	
    	// Rounded up as the egg's wait is: 80 s left shows 2 minutes, 59 s shows 1.
    	long remainingWaterMinutes = ((waitSeconds - elapsedWaterTimeSeconds) / 60) + 1;
    	
    	// Reached only while the score is above MAX_SCORE_NODELAY_WATER and the wait has not run
    	// out. Nothing is saved.
    	Toast.makeText(this, String.format(getString(R.string.pleasewaitxminutes), remainingWaterMinutes), Toast.LENGTH_SHORT).show();
    	
    	return false;
    }
    
    private boolean harvestTree(Constants constants)
    {
    	// Harvesting needs at least MIN_WATER_COUNT waterings since the last harvest.
    	if (currentWaterCount < constants.MIN_WATER_COUNT)
    	{
    		Toast.makeText(this, getString(R.string.waterfirst), Toast.LENGTH_SHORT).show();
    		
    		return false;
    	}
    	
    	// nextInt(bound) returns 0 to bound-1, so the sum covers MIN to MAX inclusive. With 3 and
    	// 6, this is 3 + nextInt(4), giving 3 to 6. The bound must be positive, so MAX must not be
    	// below MIN.
    	int harvested = constants.MIN_ORANGES_HARVESTED 
    			+ new Random().nextInt(constants.MAX_ORANGES_HARVESTED - constants.MIN_ORANGES_HARVESTED + 1);
    	
    	SharedPreferences.Editor prefsEditor = this.getSharedPreferences(constants.PREFS_NAME, MODE_PRIVATE).edit();
    	prefsEditor.putString("ORANGES", Integer.toString(currentOranges + harvested));
    	// The reset sends the tree back to its first step, and MIN_WATER_COUNT waterings are
    	// needed again. The score is unchanged.
    	prefsEditor.putString("WATER_COUNT", "0");
    	prefsEditor.apply();
    	
    	return true;
    }
    
    private boolean makeJuice(Constants constants)
    {
    	if (currentOranges < constants.ORANGES_PER_BOTTLE)
    	{
    		Toast.makeText(this, getString(R.string.notenoughoranges), Toast.LENGTH_SHORT).show();
    		
    		return false;
    	}
    	
    	SharedPreferences.Editor prefsEditor = this.getSharedPreferences(constants.PREFS_NAME, MODE_PRIVATE).edit();
    	// Integer division fills whole bottles, and the remainder stays as oranges. With 4 oranges
    	// per bottle, 10 oranges give 2 more bottles and leave 2 oranges.
    	prefsEditor.putString("BOTTLES", Integer.toString(currentBottles + currentOranges / constants.ORANGES_PER_BOTTLE));
    	prefsEditor.putString("ORANGES", Integer.toString(currentOranges % constants.ORANGES_PER_BOTTLE));
    	prefsEditor.apply();
    	
    	return true;
    }
    
    private boolean sellProduce(Constants constants)
    {
    	// Fails only when both stocks are zero or less. Either one alone is enough to sell.
    	if (currentOranges <= 0 && currentBottles <= 0)
    	{
    		Toast.makeText(this, getString(R.string.nothingtosell), Toast.LENGTH_SHORT).show();
    		
    		return false;
    	}
    	
    	// Example: 5 oranges at 1 point each and 2 bottles at 10 points each earn 25. The same
    	// amount is added to both score and XP.
    	int earned = currentOranges * constants.POINTS_PER_ORANGE + currentBottles * constants.POINTS_PER_BOTTLE;
    	
    	SharedPreferences.Editor prefsEditor = this.getSharedPreferences(constants.PREFS_NAME, MODE_PRIVATE).edit();
    	prefsEditor.putString(constants.PREFS_SCORE, Integer.toString(currentScore + earned));
    	prefsEditor.putString(constants.PREFS_XP, Integer.toString(currentXp + earned));
    	// Both stocks are emptied, so the same produce is never paid twice.
    	prefsEditor.putString("ORANGES", "0");
    	prefsEditor.putString("BOTTLES", "0");
    	prefsEditor.apply();
    	
    	Toast.makeText(this, String.format(getString(R.string.plusxpoints), earned), Toast.LENGTH_SHORT).show();
    	
    	return true;
    }
    
    /**
     * Runs on a worker thread started by playSoundsAsync. Any CONF_SOUNDS value other than "OFF"
     * plays the sound.
     */
    private void playSounds(int RsrcId) 
    {
		// Any failure is only logged, including the null that MediaPlayer.create returns when it
		// can't create a player.
		try
		{
			SharedPreferences settings = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
	
	    	// Sound is off only when CONF_SOUNDS is exactly "OFF". A missing key counts as on.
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
    
    /**
     * Frees each player once its sound ends. This also covers players that mp no longer refers to
     * because a newer sound replaced them.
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
    	// Each call starts a fresh thread, so sounds can overlap.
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
			// Runs off the main thread, so the preference read and the player creation in
			// playSounds happen here.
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
		
		public void run() 
		{
			Utils util = new Utils();
			 
			// Main.this is the context passed to backupData, so this thread holds the activity
			// until the backup returns.
			util.backupData(Main.this);	
		}
	}
	
	// Pause a moment to give the system time to finish playing the sound.
	private void releaseMediaPlayer()
	{
		// A Handler made without a looper argument binds to the calling thread's looper. Since
		// onPause and onStop call this on the main thread, the release runs there about 50 ms
		// later. Each call posts a separate release.
		Handler releaseMPHandler = new Handler();
		releaseMPHandler.postDelayed(releaseMediaPlayerRunnable, 50);
	}
	private final Runnable releaseMediaPlayerRunnable = new Runnable() 
	{
		public void run() 
		{
			try 
			{
				// Releases only the player held in mp.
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
        if (id == android.R.id.home) 
        {
        	intent.setClassName(packageName, packageName + ".Main");
    		// Unlike R.id.main below, the home item adds CLEAR_TOP, which removes the activities
    		// above an existing Main in the task.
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
	        // Targets are named by class name in this package. Renaming an activity class breaks
	        // its menu item without any compile error.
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
        
        // Ids not handled here go to the default handling.
        return super.onOptionsItemSelected(item);
    }
	
	@Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	
		// Walks the whole tree under mainView, detaching background drawables from their views.
		unbindDrawables(findViewById(R.id.mainView));
		
		// System.gc() is only a request; the runtime may ignore it.
		System.gc();
    }

	private void unbindDrawables(View view) 
	{
		// Each recursive call has its own try, so a failure in one child is logged there and the
		// parent goes on with its other children.
		try
		{
			if (view.getBackground() != null) 
			{
				// Clearing the callback stops the drawable from referring back to this view.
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
				// in place.
				if (!(view instanceof AdapterView)) 
				{
					// Children are unbound first and only then removed, so each subtree is fully
					// visited before its parent detaches it.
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
