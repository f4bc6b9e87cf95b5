/*
 * Instance helpers for elapsed time since a timestamp, integer logarithms, a view's offset from
 * its root view, screen density and width read through MyApp's context, drawing text into a
 * bitmap, and asking the backup service to save data. The methods keep no shared state.
 * getScreenDensity feeds both getDefaultDensity, which textAsBitmap uses to scale text, and
 * getScreenRawWidth.
 */
package com.ralsavo.android.orangetree;

import android.app.backup.BackupManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.ralsavo.android.particles.ParticleSystem;

import java.util.Date;

// ******************************************************
// Utility functions
// ******************************************************

public class Utils 
{
	private ParticleSystem ps;
	
	// Get age of a baby, given registration date and the period to calculate for
	public int getAge(long babyRegDate, String period) {
		int age = 0;
		Date date = new Date();
		// Example: a diff of 90,000,000 ms gives 25 for "hour" and 1 for any unrecognised period,
		// which is treated as days.
		float diff = date.getTime() - babyRegDate;
    	if (period.equals("hour"))
    		age = (int) Math.floor(diff / (1000 * 60 * 60));
    	else if (period.equals("minute"))
    		age = (int) Math.floor(diff / (1000 * 60));
    	else if (period.equals("second"))
    		age = (int) Math.floor(diff / 1000);
    	else
    		age = (int) Math.floor(diff / (1000 * 60 * 60 * 24));				
    
    	return age;
	}
	
	public int custLog(int value,int base)
	{
	 // Truncates toward zero, so custLog(10, 2) is 3 (from 3.32). A value of 0 gives negative
	 // infinity, which the cast turns into Integer.MIN_VALUE.
	 return (int) (Math.log(value) / Math.log(base));
	}
	
	public int getRelativeLeft(View myView) {
	    // Adds each ancestor's left offset until the parent is the root view; the root's own
	    // offset is not included. Null gives 0.
	    if (myView == null)
	        return 0;
	    if (myView.getParent() == myView.getRootView())
	        return myView.getLeft();
	    else
	        return myView.getLeft() + getRelativeLeft((View) myView.getParent());
	}

	public int getRelativeTop(View myView) {
	    if (myView == null)
	        return 0;
	    if (myView.getParent() == myView.getRootView())
	        return myView.getTop();
	    else
	        return myView.getTop() + getRelativeTop((View) myView.getParent());
	}
	
	private float getScreenDensity()
	{
		  DisplayMetrics metrics = MyApp.getContext().getResources().getDisplayMetrics();
		  return metrics.density;
	}

	public float getDefaultDensity()
	{
		// make sure that we use density greater than 1 for art that is already
		// resized according to xhigh specs
		float density = getScreenDensity();
		// Example: density 1.5 becomes 2.0, while 3.0 is kept.
		if (density < 2.0f)
			density = 2.0f;
		return density;
	}
	
	public int getScreenWidth() 
	{
        DisplayMetrics displaymetrics = MyApp.getContext().getResources().getDisplayMetrics();
        int width = displaymetrics.widthPixels;
         
        return width;
    }
	
	public int getScreenRawWidth() 
	{
        DisplayMetrics displaymetrics = MyApp.getContext().getResources().getDisplayMetrics();
        float scale = getScreenDensity();
        // Converts pixels to density-independent units, e.g. 1080 px at density 3.0 gives 360. A
        // density of 0 or less gives 0.
        int width = displaymetrics.widthPixels;
        if(scale > 0)
        {
	        int rawWidth = (int)(width/scale);
	        return rawWidth;
        }
        return 0;
    }
	
	public Bitmap textAsBitmap(String text, Typeface tf, int textSize) {

	    float scale = getDefaultDensity();
		
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The size is scaled by at least 2, so 12 becomes 24 px on a density-1.5 screen.
		textPaint.setTextSize(textSize*scale);
		textPaint.setColor(Color.BLACK);
		textPaint.setTypeface(tf);
		textPaint.setTextAlign(Paint.Align.LEFT);

		int heightPixels;
		int widthPixels;
		
		// Drawing at baseline -ascent puts the top of the text at y 0, and the height covers
		// ascent plus descent. Empty text measures 0 wide, which Bitmap.createBitmap rejects.
		float baseline = -textPaint.ascent(); // ascent is negative

		widthPixels = (int) (textPaint.measureText(text) + 0.5f); // round
		heightPixels = (int) ((baseline + textPaint.descent() + 0.5f)); // round

		Bitmap image = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		canvas.drawText(text, 0, baseline, textPaint);
		
		return image;
	}
	
    public void backupData(Context context) 
    {
        try 
        {
        	BackupManager bm = new BackupManager(context);
        	
			// Only schedules a backup. Any failure is logged without the exception, and the caller
			// is not told.
			bm.dataChanged();
		} 
        catch (Exception ex) 
		{
			Log.e("Utils:backupData", "Scheduling backup failed");
		}
    }
}
