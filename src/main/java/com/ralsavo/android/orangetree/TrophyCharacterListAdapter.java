/*
 * Supplies trophy character rows to a list. For each row it tests the character's id against a
 * bitmask and chooses an egg view for characters not yet obtained or a trophy view for obtained
 * ones. Unobtained rows also show whether the current experience meets the character's minimum.
 * Row views are reused through a ViewHolder kept in the row's tag, and each row's background
 * depends on its position and the list length, giving rounded ends and alternating shades.
 */
package com.ralsavo.android.orangetree;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralsavo.android.babyadopter.entities.TrophyCharacter;

public class TrophyCharacterListAdapter extends BaseAdapter
{
	private final TrophyCharacter[] trophyCharacterList;
	
	private final Resources res;
	
	/**
	 * Bitmask of obtained characters; a row counts as obtained when its id shares any bit with
	 * this value.
	 */
	private final long bitWiseVal;
	
	/**
	 * Compared against each character's minimum to label unobtained rows as unlocked or locked.
	 */
	private int currentXp = 0;

	private LayoutInflater inflater = null;
 

	@SuppressWarnings("deprecation")
	public TrophyCharacterListAdapter(TrophyCharacter[] trophyCharacterList, long bitWiseVal, int currentXp)
	{
		super();
		
		this.trophyCharacterList = trophyCharacterList;

		// Resources are taken from the application context.
        res = MyApp.getContext().getResources();

		this.bitWiseVal = bitWiseVal;
		
		this.currentXp = currentXp;

		this.inflater = (LayoutInflater) MyApp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

 
	@Override
	public int getCount()
	{
		return trophyCharacterList.length;
	}

	
	@Override
	public Object getItem(int position)
	{
		return trophyCharacterList[position];
	}


	@Override
	public long getItemId(int position)
	{
		// Row ids are the characters' own ids, not their positions.
		return trophyCharacterList[position].getId();
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi = convertView;
		
		// Holder pattern implementation.
		ViewHolder holder;
		
		// A reused row already carries its holder in its tag, so findViewById runs only for newly
		// inflated rows.
		if(vi == null)
		{
			vi = inflater.inflate(R.layout.trophycharacter, parent, false);
			// Initialize the row layout elements.
			holder = new ViewHolder();

	    	holder.imgTrophyCharacter = vi.findViewById(R.id.imgTrophyCharacter);
	    	holder.lblTrophyCharacterName = vi.findViewById(R.id.lblTrophyCharacterName);
	    	holder.lblTrophyCharacterDescription1 = vi.findViewById(R.id.lblTrophyCharacterDescription1);
	    	holder.lblTrophyCharacterDescription2 = vi.findViewById(R.id.lblTrophyCharacterDescription2);
			
	    	vi.setTag(holder);
		}
		
		else
		{
			holder = (ViewHolder) vi.getTag();
		}
		
		// Prepare the layout elements that will be used for the view.
    	TrophyCharacter trophyCharacterItem = this.trophyCharacterList[position];
    	
    	try
    	{
	    	// Is the trophy character not yet obtained?
	    	if ((trophyCharacterItem.getId() & this.bitWiseVal)	== 0)
	    	{
	        	Drawable drawableImage = ContextCompat.getDrawable(MyApp.getContext(), trophyCharacterItem.getResourceEggDrawableId());

	    		holder.imgTrophyCharacter.setImageDrawable(drawableImage);
	    		holder.imgTrophyCharacter.setFocusable(true);
	    		holder.imgTrophyCharacter.setTag(trophyCharacterItem.getId());
	    		holder.imgTrophyCharacter.setContentDescription(res.getString(trophyCharacterItem.getResourceEggDescriptionId()));
	    		
	    		holder.lblTrophyCharacterName.setText(trophyCharacterItem.getHumanName());

	    		// Karma is sufficient to be unlocked.
	    		if (this.currentXp >= trophyCharacterItem.getMinimumXp())
	    		{
		    		// At or above the minimum the first label is blanked but set green; below it,
		    		// it reads locked in red, for example xp 40 against a minimum of 50. Blanking
		    		// also clears text left over in a reused row.
		    		holder.lblTrophyCharacterDescription1.setText("");
		    		holder.lblTrophyCharacterDescription1.setTextColor(ContextCompat.getColor(MyApp.getContext(),R.color.green));
	    		}
	    		else
	    		{
		    		holder.lblTrophyCharacterDescription1.setText(res.getString(R.string.locked));
		    		holder.lblTrophyCharacterDescription1.setTextColor(ContextCompat.getColor(MyApp.getContext(),R.color.red));
	    		}
	    		
	    		holder.lblTrophyCharacterDescription2.setText(String.format(res.getString(R.string.minkarmax), trophyCharacterItem.getMinimumXp()));
	    	}
	    	// Obtained: show the trophy.
	    	else
	    	{
	        	Drawable drawableImage = ContextCompat.getDrawable(MyApp.getContext(), trophyCharacterItem.getResourceTrophyStaticDrawableId());

	    		holder.imgTrophyCharacter.setImageDrawable(drawableImage);
	    		holder.imgTrophyCharacter.setFocusable(true);
	    		holder.imgTrophyCharacter.setTag(trophyCharacterItem.getId());
	    		holder.imgTrophyCharacter.setContentDescription(res.getString(trophyCharacterItem.getResourceTrophyNameId()));
	    		
	    		holder.lblTrophyCharacterName.setText(trophyCharacterItem.getHumanName());
	    		
	    		holder.lblTrophyCharacterDescription1.setText(res.getString(trophyCharacterItem.getResourceTrophyNameId()));
	    		holder.lblTrophyCharacterDescription1.setTextColor(ContextCompat.getColor(MyApp.getContext(),R.color.black));
	    		// Cleared because the row may be reused from an unobtained row that showed the
	    		// minimum.
	    		holder.lblTrophyCharacterDescription2.setText("");
	    	}
    	}
    	catch (Exception e)
    	{
    		
    	}
		
    	// Check for MOD 2 parity
    	int moduloParity = position % 2;
    	
    	// A single row gets the fully rounded background. Otherwise the first row gets its own
    	// background, and the last and middle rows alternate by parity: with five rows, positions
    	// 1 and 3 use gradient_bg, 2 uses gradient_bg_alt and 4 uses last_row_bg_alt.
    	if (this.trophyCharacterList.length == 1) vi.setBackgroundResource(R.layout.border_radius_bg);
    	else if (position == 0) vi.setBackgroundResource(R.layout.first_row_bg);
    	else if (position == this.trophyCharacterList.length - 1)
    	{
    		if (moduloParity == 0) vi.setBackgroundResource(R.layout.last_row_bg_alt);
        	else vi.setBackgroundResource(R.layout.last_row_bg);
    	}
    	else
    	{
    		if (moduloParity == 0) vi.setBackgroundResource(R.layout.gradient_bg_alt);
        	else vi.setBackgroundResource(R.layout.gradient_bg);
    	}
		
		return vi;
	}
	
	
	// Holder pattern implementation.
	public static class ViewHolder
	{
		public ImageView imgTrophyCharacter;
		public TextView lblTrophyCharacterName;
		public TextView lblTrophyCharacterDescription1;
		public TextView lblTrophyCharacterDescription2;
	}

}
