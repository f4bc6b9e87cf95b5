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

import com.ralsavo.android.babyadopter.entities.Item;

/**
 * Backs Tools' list of items for sale. bitWiseVal holds one bit per owned item, matched against
 * each item's id: an owned item shows alreadypurchased where the others show their price.
 */
public class ItemListAdapter extends BaseAdapter {
	
	private final Item[] itemList;
	private final int bitWiseVal;
	private final Resources res;
	private LayoutInflater inflater = null;

    public ItemListAdapter(Item[] list, int bitWiseVal) {
        itemList = list;
        this.bitWiseVal = bitWiseVal;
        res = MyApp.getContext().getResources();
        inflater = ( LayoutInflater ) MyApp.getContext().
        								getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
	public int getCount() {
		return itemList.length;
	}

    /**
     * Returns the position, not the Item, as ActionListAdapter does.
     */
    public Object getItem(int position) {
        return position;
    }
    
    public long getItemId(int position) {
        return position;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
        ViewHolder holder;
        // Same row layout as the actions: image, name, and a description line for the price.
        if(convertView == null){
            vi = inflater.inflate(R.layout.action, parent, false);
            holder = new ViewHolder();
            holder.imgItem=vi.findViewById(R.id.imgAction);
            holder.lblItemName=vi.findViewById(R.id.lblActionName);
            holder.lblItemDescription=vi.findViewById(R.id.lblActionDescription);
            vi.setTag(holder);
        }
        else
            holder=(ViewHolder)vi.getTag();
        
        Item item = itemList[position];
        holder.imgItem.setTag(item.getName());
        try {
        	Drawable image = ContextCompat.getDrawable(MyApp.getContext(), item.getResId());
        	holder.imgItem.setImageDrawable(image);
        }
        catch (Exception e) {
        	// no image was specified... this is okay though
        }
        holder.lblItemName.setText(item.getName());
        holder.imgItem.setContentDescription(item.getName());
        if ((item.getId() & bitWiseVal) != 0)
        	holder.lblItemDescription.setText(res.getString(R.string.alreadypurchased));
        else
        	holder.lblItemDescription.setText(res.getString(R.string.price) + ": " + item.getPrice());

        // Row backgrounds by position, as in ActionListAdapter and TrophyCharacterListAdapter.
        int listLength = itemList.length;
        int mod = position % 2;
        if (listLength == 1) {
        	vi.setBackgroundResource(R.layout.border_radius_bg);
        }
        else if (position == 0) {
        	vi.setBackgroundResource(R.layout.first_row_bg);
        }
        else if (position == listLength - 1) {
        	if (mod == 0)
        		vi.setBackgroundResource(R.layout.last_row_bg_alt);
        	else
        		vi.setBackgroundResource(R.layout.last_row_bg);
        } else {
        	if (mod == 0)
        		vi.setBackgroundResource(R.layout.gradient_bg_alt);
        	else
        		vi.setBackgroundResource(R.layout.gradient_bg);
        }
        return vi;
	}
	
	public static class ViewHolder{
        public ImageView imgItem;
        public TextView lblItemName;
        public TextView lblItemDescription;
    }

}
