/*
 * Runs the settings screen, where the player renames their character, turns sounds and music on or
 * off, wipes all saved progress, and opens other screens from the options menu. All state lives in
 * the SharedPreferences file named by the constants' PREFS_NAME. onCreate wires the widgets and
 * sets the toggles from CONF_SOUNDS and CONF_MUSIC. onResume calls loadUser, which reads the
 * character id, name, costume and part flags and draws the matching animated character. Saving a
 * name and confirming a reset both write the preferences first and then call goToMain, which
 * starts Main a second later; onDestroy detaches drawables across the view tree.
 */
package com.ralsavo.android.orangetree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ralsavo.android.orangetree.entities.Character;

import java.util.Locale;

public class Settings extends Activity 
{

    
    // vars    
    String currentCharacterName = "";
    /**
     * Set by loadUser and loadFreshPrefs: 3 when no SCORE key is stored, otherwise the parsed
     * stored value.
     */
    int currentScore = 0;
    
    // widgets
    private TextView lblStatus;
    private EditText txtName;
    private ToggleButton tgglSounds;
    private ToggleButton tgglMusic;
    private ImageView imgViewCharacter;
    
	// log
	private final String TAG = "OTREE - Settings";

    
	// **************************************************************************
    // EVENTS AND METHODS    
    // **************************************************************************    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{   
	    // Window features must be requested before setContentView, or the framework throws.
	    requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		// widgets
		lblStatus =  findViewById(R.id.lblStatus);
		
		Button btnMenu = findViewById(R.id.btnMenu);		
    	// findViewById returns null when the layout lacks the id; only the menu button and the
    	// name field are checked for that, so the other widgets below must exist in
    	// R.layout.settings.
    	if (btnMenu != null) 
    	{
    		btnMenu.setOnClickListener(ButtonMenuClickListener);
			btnMenu.setFocusable(true);
			btnMenu.requestFocus();
    	}
    	
    	txtName = findViewById(R.id.txtName);
    	if (txtName != null)
    	{
    		txtName.setFocusable(true);
			// This runs after the menu button's requestFocus, so when both views exist the name
			// field ends up holding focus.
			txtName.requestFocus();    		
    	}
    	
    	imgViewCharacter = findViewById(R.id.imgViewCharacter);
    	imgViewCharacter.setFocusable(true);
    	    	
    	Button btnSave = findViewById(R.id.btnSave);
		btnSave.setOnClickListener(ButtonSaveClickListener);
		btnSave.setFocusable(true);
		
		tgglSounds = findViewById(R.id.tgglSounds);
		tgglSounds.setOnClickListener(ToggleSoundsClickListener);
		tgglSounds.setFocusable(true);
		
		tgglMusic = findViewById(R.id.tgglMusic);
		tgglMusic.setOnClickListener(ToggleMusicClickListener);
		tgglMusic.setFocusable(true);		
		
		Button btnReset = findViewById(R.id.btnReset);
		btnReset.setOnClickListener(ButtonResetClickListener);
		btnReset.setFocusable(true);		
			
		// consts - just in case        
		MyApp.loadConstants(); 
		
		// keep keyboard hidden
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// load up sounds / music options
		SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);	
		
		// Each toggle starts checked and is cleared only by an exact stored "OFF"; a missing key,
		// "ON" or any other string such as "off" leaves it on.
		tgglSounds.setChecked(true);
	    String soundsStatus = settings.getString("CONF_SOUNDS", "ON");
	    if(soundsStatus.equals("OFF")) tgglSounds.setChecked(false);
	    tgglMusic.setChecked(true);
	    String musicStatus = settings.getString("CONF_MUSIC", "ON");
	    if(musicStatus.equals("OFF")) tgglMusic.setChecked(false);
	   
	}

	
	@Override
	protected void onPause() 
	{
		super.onPause();
	}

	
	@Override
	protected void onResume() 
	{
		super.onResume(); 
		// Runs on every resume, not only in onCreate, so a name, costume or reset saved by another
		// screen shows when the player returns here.
		loadUser();		
    }


	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		try
		{		
			// The background is only an AnimationDrawable after drawCurrentCharacter has set a
			// matching resource; otherwise the cast or the null background throws, and the empty
			// catch leaves the screen unchanged. The animation is started here because the window
			// has focus at this point.
			AnimationDrawable drawable = (AnimationDrawable) imgViewCharacter.getBackground();
			
			if (hasFocus)
			{
				drawable.start();
			}
			else
			{
				drawable.stop();
			}
		}
		catch(Exception e) {}
	}
	
	
	@Override
	public void openOptionsMenu() 
	{
		Configuration config = getResources().getConfiguration();
	
		// The masked size is SMALL 1, NORMAL 2, LARGE 3 or XLARGE 4, so only extra-large screens
		// take this branch. The shared configuration briefly reports LARGE, dropping its other
		// screenLayout bits, while the panel opens, and is then restored.
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) 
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

	
	// **************************************************************************
	// UI METHODS
	// ************************************************************************** 
	
	/**
	 * Loads user information from shared prefs
	 * */
	private void loadUser()
	{
	    SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
	    
		// Without a CHAR_ID key the screen only shows the no-character message, and the character
		// image is left as it is.
		if( !settings.contains("CHAR_ID") ) // no character - make one!
	    {	    	
	    	lblStatus.setText(getString(R.string.nocharacter));
	    	Toast.makeText(this, getString(R.string.nocharacter), Toast.LENGTH_SHORT).show();
	    } 
	    else 
	    {
	    	// Every value is stored as a string and parsed below, so each must hold a decimal
	    	// integer or parseInt throws NumberFormatException out of onResume.
	    	String charIdRaw = settings.getString("CHAR_ID", "0");
	    	String scoreRaw = settings.getString("SCORE", "0");
	    	String costume = settings.getString("COSTUME_ID", "0");
	    	String partSocksStatus = settings.getString("SOCKS_STATUS", "0");
	    	String partClothesStatus = settings.getString("CLOTHES_STATUS", "0");
	    	String partShoesStatus = settings.getString("SHOES_STATUS", "0");
	    	String nameFromPrefs = settings.getString("NEW_NAME", "");

	        // An id of "0" counts as no character, so the label and image stay untouched.
	        if(!charIdRaw.equals("0"))
	        {               
	        	Character currentCharacter = null;
	        	// A missing score reads as 3; a stored 0 stays 0. Stored numbers must be decimal
	        	// strings, or parseInt throws.
	        	currentScore = 3;
	        	if(settings.contains("SCORE")) currentScore = Integer.parseInt(scoreRaw);	        	
	        	
	        	// The result is dereferenced without a check, so the stored id must match an entry
	        	// in the constants' character list.
	        	currentCharacter = getCharacterById(Integer.parseInt(charIdRaw) );
	        	currentCharacterName = currentCharacter.getName();
	        	// A nonempty NEW_NAME saved by renameCharacter replaces the character's built-in
	        	// name.
	        	if(!nameFromPrefs.isEmpty()) currentCharacterName = nameFromPrefs;
	        	
	        	String status = getString(R.string.currentname) + ": " + currentCharacterName;
	        	
	        	lblStatus.setText(status); 
	        	
	        	drawCurrentCharacter(currentCharacter, Integer.parseInt(costume), Integer.parseInt(partSocksStatus), Integer.parseInt(partClothesStatus), Integer.parseInt(partShoesStatus));
	        }
        }
	}

	/**
	 * Loads most important/critical prefs on the fly
	 * */
	private void loadFreshPrefs()
	{
		// Refreshes the same two fields as loadUser but touches no views; renameCharacter calls it
		// before it reads the text field.
		SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
		
		String charIdRaw = settings.getString("CHAR_ID", "0");
	    String scoreRaw = settings.getString("SCORE", "0");
	    String nameFromPrefs = settings.getString("NEW_NAME", "");
	    
        if(!charIdRaw.equals("0"))
        {               
        	currentScore = 3;
        	if(settings.contains("SCORE")) currentScore = Integer.parseInt(scoreRaw);	        	
        	
        	currentCharacterName = getCharacterById(Integer.parseInt(charIdRaw)).getName();
        	if(!nameFromPrefs.isEmpty()) currentCharacterName = nameFromPrefs;
        }
	}	
	

    /**
     * Draws the character with its current costume parts
     * */
    private void drawCurrentCharacter(Character character, int costume, int socksStatus, int clothesStatus, int shoesStatus)
    {
    	try
        {
    		int resId = -1; 
    		    		
    		Resources res = getResources();
    		
    		boolean modSocks = false;
    		// Each part counts as modified when the costume bitmask shares a bit with that part's
    		// status. For example, costume 5 with socks status 4 gives 4, so socks are modified,
    		// while clothes status 2 gives 0. A result that has only the sign bit set is negative
    		// and also counts as unmodified.
    		if((costume & socksStatus) > 0) modSocks = true;
    		boolean modClothes = false;
    		if((costume & clothesStatus) > 0) modClothes = true;
    		boolean modShoes = false;
    		if((costume & shoesStatus) > 0) modShoes = true;
       		
    		int modSocksInt = modSocks?1:0;
    		int modClothesInt = modClothes?1:0;
    		int modShoesInt = modShoes?1:0;
    		// Builds a layout resource name such as char_2_1_0_1_0 for character 2 with modified
    		// socks and shoes. Locale.US keeps the digits ASCII. If no resource has that name,
    		// getIdentifier returns 0, and setBackgroundResource(0) removes the background.
    		resId = res.getIdentifier(String.format(Locale.US, "char_%d_%d_%d_%d_%d", character.getId(), modSocksInt, modClothesInt, modShoesInt ,0), "layout", getPackageName());
    		
    		imgViewCharacter.setBackgroundResource(resId);
        }
        catch (Exception ex) 
        {
        	// A null character or a failed resource load is only logged, so the previous image
        	// stays.
        	Log.e(TAG, "Exception in drawCurrentCharacter", ex);
        } 
    }

       

    /**
     * Displays prompt for character reset
     */
    private void showResetPrompt()
    {
    	AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    	
    	// The title string is a format pattern that takes the app name.
    	dialog.setTitle(String.format(getString(R.string.resetPromptTitle), getString(R.string.appName)));
    	dialog.setIcon(R.drawable.icon);
    	dialog.setMessage(getString(R.string.resetPromptBlurb));
    	
    	dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() 
    	{
			public void onClick(DialogInterface dialog, int buttonID) 
			{
				dialog.cancel();
				SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// clear removes every key in this preferences file, so the sound and music choices
				// are lost along with the character, score, costume and name. apply writes to disk
				// in the background.
				editor.clear();
				editor.apply();
				goToMain();
			}
		});
    	
    	dialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int buttonID) {
				dialog.cancel();
			}
		});
		
	    // Showing a dialog from an activity that is already finishing can fail with a window token
	    // error, so no dialog is shown in that case.
	    if(!isFinishing())
	    {
	    	dialog.show();
	    }    	    	
    }
    
    
 	/**
	 * Returns link to character with id passed as param or null if none 
	 * */
	public Character getCharacterById(int id) 
	{	
		// Linear scan of the constants' list; with duplicate ids the first match wins, and an id
		// that is not found gives null.
		for (Character character : MyApp.getConstants().getCharacterList()) 
		{
	        if (character.getId() == id) 
	        {
	             return character;
	        }
		}
		
		return null;
	}
	
	
	
	/**
	 * Renames character in shared prefs and returns to Main
	 */
	private void renameCharacter()
	{
	    // Refreshes the current score and name before the edit. If the field is empty, the method
	    // returns here with those fields updated and nothing saved.
	    loadFreshPrefs();

	    String charName = txtName.getText().toString();
	    // Only an empty string is rejected. A name made only of spaces is saved as typed, and
	    // loadUser will then show it because it is not empty.
	    if(charName.isEmpty()) 
	    {
	    	return;
	    }
	    
	    currentCharacterName = charName;
	    
	    SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();		
		editor.putString("NEW_NAME", charName);  	    
		editor.apply();
		    
		Toast.makeText(this, currentCharacterName, Toast.LENGTH_SHORT).show();     
		goToMain();
	}

	
	/**
	 * Runnable which closes this screen and goes to main
	 */
	private final Runnable goToMainRunnable = new Runnable()
    {
		public void run() 
		{
			// finish only marks this activity to close, so the startActivity below still runs from
			// it. Main is found by its class name under the app's package.
			finish();
			Intent intent = new Intent();		
			String packageName = getPackageName();
			intent.setClassName(packageName, packageName + ".Main" );
			startActivity(intent);
		}
    };
    
	
	private void goToMain()
	{
		// The Handler is bound to the calling thread's looper, here the UI thread of the click
		// listeners. Each call posts its own run 1000 ms later.
		new Handler().postDelayed(goToMainRunnable, 1000);
	}
	
	
	// **************************************************************************
	// MENU
	// **************************************************************************
	
    /**
	 * Build the menu, using MenuInflater.
	 * */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
		
		// TV devices get a separate menu resource; both are handled by the same ids below.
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


	/** 
	 * Handles clicks on the menu.
	 * */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		Intent intent = null;
		String packageName = getPackageName();
		
	    switch (item.getItemId()) 
	    {
		    // NEW_TASK with CLEAR_TOP clears any activities stacked above an existing Main. The
		    // other entries start their screen without flags, stacking it on top, and the account
		    // entry opens a fresh Settings over this one.
		    case android.R.id.home:
		    	intent = new Intent();
				intent.setClassName(packageName, packageName + ".Main" );
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);	
				startActivity(intent);				
				return true;
	    	case R.id.main:
	    		intent = new Intent();
				intent.setClassName(packageName, packageName + ".Main" );
				startActivity(intent); 	
				return true;
	    	case R.id.tools:
	    		intent = new Intent();
				intent.setClassName(packageName, packageName + ".Tools" );
		        startActivity(intent); 	
				return true;
	    	case R.id.clothesstore:
	    		intent = new Intent();
				intent.setClassName(packageName, packageName + ".ClothesStore" );
		        startActivity(intent); 	
				return true;
	    	case R.id.careactions:
	    		intent = new Intent();
				intent.setClassName(packageName, packageName + ".CareActions" );
		        startActivity(intent); 	
				return true;
	    	case R.id.room:
	    		intent = new Intent();
				intent.setClassName(packageName, packageName + ".Room" );
		        startActivity(intent); 	
				return true;
	    	case R.id.basement:
	    		intent = new Intent();
				intent.setClassName(packageName, packageName + ".Basement" );
		        startActivity(intent); 	
				return true;
	    	case R.id.deck:
	    		intent = new Intent();
				intent.setClassName(packageName, packageName + ".Deck" );
		        startActivity(intent); 	
				return true;
	    	case R.id.trophylist:
	    		intent = new Intent();
				intent.setClassName(packageName, packageName + ".TrophyList" );
		        startActivity(intent); 	
				return true;
	    	case R.id.account:
	    		intent = new Intent();
				intent.setClassName(packageName, packageName + ".Settings" );
		        startActivity(intent); 	
				return true;
	    	case R.id.about:
	    		intent = new Intent();
				intent.setClassName(packageName, packageName + ".About" );
		        startActivity(intent); 	
				return true;
			default:
				break;
	    }
	    
	    // Ids not listed fall through to the framework's handling.
	    return super.onOptionsItemSelected(item);
	}
	
	
	// **************************************************************************
	// DISPOSE
	// **************************************************************************
	@Override
	protected void onDestroy() 
	{		
		super.onDestroy(); 		
		// The walk starts at the root settingsView after the framework's own teardown.
		unbindDrawables(findViewById(R.id.settingsView));		
		// System.gc is only a request; the runtime may ignore it.
		System.gc();		
	}	
	
	
	/**
	 * Depth-first: clearing each background's callback stops the drawable from holding a reference
	 * to its view, children are handled before their parent, and AdapterView is skipped for
	 * removeAllViews because it throws UnsupportedOperationException. A null view fails here and
	 * is logged.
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
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) 
				{
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}

				if (!(view instanceof AdapterView<?>))
				{
					((ViewGroup) view).removeAllViews();
				}
			}
		}
		catch (Exception ex) 
		{
	    	Log.e(TAG, "Exception in unbindDrawables", ex);
	    } 
	}

    
    // **************************************************************************
    // INNER LISTENERS
    // **************************************************************************
	/**
	 * Menu click listener
	 */
	private final View.OnClickListener ButtonMenuClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			// Goes through the overridden openOptionsMenu, so the extra-large screen handling
			// applies to this button too.
			openOptionsMenu();	
		}
	};

	
	/**
	 * Save character listener
	 */
	private final View.OnClickListener ButtonSaveClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			// Renames the character only when the field is not empty, then returns to Main.
			renameCharacter();			
		}
	};


	/**
	 * Reset button click listener
	 */
	private final View.OnClickListener ButtonResetClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			// The preferences are cleared only if the player confirms in the dialog.
			showResetPrompt();			
		}
	};	
	
		
	/**
	 * Toggle sounds button listener
	 */
	private final View.OnClickListener ToggleSoundsClickListener = new View.OnClickListener() 
	{

		public void onClick(View v) 
		{
			String soundsStatus = "";
			// ToggleButton flips its state before the click listener runs, so isChecked already
			// holds the new choice.
			if(tgglSounds.isChecked()) 
			{
				soundsStatus = "ON";
			}
			else 
			{
				soundsStatus = "OFF";
			}
			
			SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("CONF_SOUNDS", soundsStatus);
			editor.apply();
			     
			// The soundsX format string takes ON or OFF.
			Toast.makeText(Settings.this, String.format(Locale.US, getString(R.string.soundsX), soundsStatus) , Toast.LENGTH_SHORT).show();
		
		}
	};	
	
	
	/**
	 * Toggle music button listener
	 */
	private final View.OnClickListener ToggleMusicClickListener = new View.OnClickListener() 
	{

		public void onClick(View v) 
		{			
			SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			String musicStatus = "";
			if(tgglMusic.isChecked()) 
			{
				musicStatus = "ON";
				editor.putString("CONF_MUSIC", musicStatus);
				editor.apply();
				// apply updates the in-memory preferences at once, so music code that reads
				// CONF_MUSIC from this file already sees the new value.
				MyApp.startPlayingMusic(MyApp.getContext());
			}
			else 
			{
				musicStatus = "OFF";
				editor.putString("CONF_MUSIC", musicStatus);
				editor.apply();
				MyApp.stopPlayingMusic();
			}
			
			// Same message pattern as the sounds toggle, using the musicX format.
			Toast.makeText(Settings.this, String.format(Locale.US, getString(R.string.musicX), musicStatus) , Toast.LENGTH_SHORT).show();
			
		}
	};	
	
	
}
