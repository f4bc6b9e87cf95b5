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

import com.ralsavo.android.babyadopter.entities.Action;

/**
 * Backs a list of actions. The array is kept by reference, and a null array makes getCount throw.
 */
public class ActionListAdapter extends BaseAdapter {
	
	private final Action[] actionList;
	private final Resources res;
	private LayoutInflater inflater = null;

    public ActionListAdapter(Action[] list) {
        // Take passed in arguments
        actionList = list;
        res = MyApp.getContext().getResources();
        inflater = ( LayoutInflater ) MyApp.getContext().
        								getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
	public int getCount() {
		return actionList.length;
	}

    /**
     * Returns the position, not the Action. Callers must index the array themselves.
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
        // A new row is inflated only when there is no recycled view. The holder is cached in the
        // tag so the lookups run once per view.
        if(convertView == null){
            vi = inflater.inflate(R.layout.action, parent, false);
            holder = new ViewHolder();
            holder.imgAction=vi.findViewById(R.id.imgAction);
            holder.lblActionName=vi.findViewById(R.id.lblActionName);
            holder.lblActionDescription=vi.findViewById(R.id.lblActionDescription);
            vi.setTag(holder);
        }
        else
            holder=(ViewHolder)vi.getTag();
        
        Action action = actionList[position];
        holder.imgAction.setTag(action.getName());
        try {
        	// When the resource id is missing or invalid, getDrawable throws and the row shows no
        	// image, not the one a recycled row already showed.
        	Drawable image = ContextCompat.getDrawable(MyApp.getContext(), action.getResId());
        	holder.imgAction.setImageDrawable(image);
        }
        catch (Exception e) {
        	// no image was specified... this is okay though
        	holder.imgAction.setImageDrawable(null);
        }
        holder.lblActionName.setText(action.getName());
        holder.imgAction.setContentDescription(action.getName());
        holder.lblActionDescription.setText(String.format(res.getString(R.string.plusxpoints),
        												actionList[position].getAward()));

        // we need to set the background image depending on the length of the list
        int listLength = actionList.length;
        // The background depends on position. A single row is rounded all round, and the first row
        // always uses the top style. The last and middle rows alternate by parity. Example with 4
        // rows: 0 first, 1 gradient_bg, 2 gradient_bg_alt, 3 last_row_bg.
        int mod = position % 2;
        if (listLength == 1) {
        	// we only have one item in the list so assign a uniform bg
        	vi.setBackgroundResource(R.layout.border_radius_bg);
        }
        else if (position == 0) {
        	vi.setBackgroundResource(R.layout.first_row_bg);
        }
        else if (position == listLength - 1) {
        	// this is the last item in the list so use the bottom row bg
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
        public ImageView imgAction;
        public TextView lblActionName;
        public TextView lblActionDescription;
    }

}
