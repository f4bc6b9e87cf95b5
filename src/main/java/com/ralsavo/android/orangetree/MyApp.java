package com.ralsavo.android.orangetree;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.util.LruCache;

import com.google.android.gms.ads.MobileAds;

import java.util.Date;

/**
 * The application. Holds, in statics, what every screen shares: the application context, the
 * Constants, the background music player and the memory cache of downloaded backgrounds.
 */
public class MyApp extends Application
{
	private static Context context;
	
	private static Constants constants;
	
	private static MediaPlayer musicPlayer = null;
	
	// Downloaded backgrounds keyed by their URL.
	private static LruCache<String, Bitmap> memoryCache;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		context = getApplicationContext();
		
		// Constants reads its resources through getContext(), so the context is kept first.
		constants = new Constants();
		
		// Sized in kilobytes: an eighth of the memory the VM may use.
		memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8))
		{
			@Override
			protected int sizeOf(String key, Bitmap bitmap)
			{
				return bitmap.getByteCount() / 1024;
			}
		};
	}
	
	public static Context getContext()
	{
		return context;
	}
	
	public static Constants getConstants()
	{
		return constants;
	}
	
	public static void loadConstants()
	{
		if (constants == null)
		{
			constants = new Constants();
		}
	}
	
	/**
	 * True when the UI mode type of the configuration is television.
	 */
	public static boolean isTV()
	{
		int uiMode = context.getResources().getConfiguration().uiMode;
		
		return (uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
	}
	
	/**
	 * False while the last in-app purchase (LAST_IAP_TIME, milliseconds as IAPActivity saves it)
	 * is less than IAP_PURCHASE_NO_ADS_DAYS days old, true otherwise or when there was none.
	 */
	public static boolean isEligibleToShowAds()
	{
		SharedPreferences settings = context.getSharedPreferences(constants.PREFS_NAME, Context.MODE_PRIVATE);
		
		long lastIapTime = Long.parseLong(settings.getString(constants.PREFS_LAST_IAP_TIME, "0"));
		
		// Long arithmetic: 30 days in milliseconds does not fit in an int.
		long noAdsMillis = (long) constants.IAP_PURCHASE_NO_ADS_DAYS * 24 * 60 * 60 * 1000;
		
		return new Date().getTime() - lastIapTime >= noAdsMillis;
	}
	
	public static void initializeMobileAds()
	{
		MobileAds.initialize(getContext());
	}
	
	/**
	 * Starts the looping background music, unless CONF_MUSIC is "OFF" or it already plays.
	 */
	public static void startPlayingMusic(Context ctx)
	{
		SharedPreferences settings = ctx.getSharedPreferences(getConstants().PREFS_NAME, Context.MODE_PRIVATE);
		
		if (settings.getString("CONF_MUSIC", "ON").equals("OFF") || musicPlayer != null)
		{
			return;
		}
		
		// create returns null when the track cannot be prepared.
		MediaPlayer player = MediaPlayer.create(ctx, R.raw.bckg_music);
		if (player != null)
		{
			player.setLooping(true);
			player.start();
			musicPlayer = player;
		}
	}
	
	public static void stopPlayingMusic()
	{
		if (musicPlayer != null)
		{
			musicPlayer.stop();
			musicPlayer.release();
			musicPlayer = null;
		}
	}
	
	public static boolean getIsMusicPlaying()
	{
		return musicPlayer != null;
	}
	
	public static Bitmap getBitmapFromMemCache(String key)
	{
		return memoryCache.get(key);
	}
	
	public static void addBitmapToMemoryCache(String key, Bitmap bitmap)
	{
		if (getBitmapFromMemCache(key) == null)
		{
			memoryCache.put(key, bitmap);
		}
	}
}
