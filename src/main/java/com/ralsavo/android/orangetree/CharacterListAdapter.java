/*
 * Turns an array of characters into list rows, one row per array element. getView inflates the row
 * layout only when no recycled view is given and caches its two child views in a ViewHolder stored
 * as the view's tag. It then fills in the character's image, description and name, and picks a
 * background from the row's position.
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

public class CharacterListAdapter extends BaseAdapter {
    private final com.ralsavo.android.orangetree.entities.Character[] characterList;
    private final Resources res;
    private final LayoutInflater inflater;

    public CharacterListAdapter(com.ralsavo.android.orangetree.entities.Character[] _characterList) {
        this.characterList = _characterList;
        res = MyApp.getContext().getResources();
        // cache the LayoutInflater to avoid asking for a new one each time
        inflater = (LayoutInflater) MyApp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return this.characterList.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, not the Character, so callers must index the
        // character array themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // only inflate the view if it's null
        if (convertView == null) {
            // inflate the item layout
            convertView = inflater.inflate(R.layout.character, parent, false);

            // initialize the view holder
            holder = new ViewHolder();
            // The lookups run once per inflated view, so rows reusing a convertView skip
            // findViewById.
            holder.imgCharacter = convertView.findViewById(R.id.imgCharacter);
            holder.lblName = convertView.findViewById(R.id.lblName);
            convertView.setTag(holder);
        } else {
            // recycle the already inflated view
            holder = (ViewHolder) convertView.getTag();
        }

        // update the item view
        com.ralsavo.android.orangetree.entities.Character character = characterList[position];

        // image drawable
        holder.imgCharacter.setTag(character.getName());
        holder.imgCharacter.setContentDescription(res.getString(character.getDescriptionResourceId()));
        // Only a failure of the drawable lookup is swallowed; when it fails, a recycled row keeps
        // its previous drawable.
        try {
            Drawable d = ContextCompat.getDrawable(MyApp.getContext(), character.getUnderwearDrawableResourceId());
            holder.imgCharacter.setImageDrawable(d);
        }
        catch (Exception e) {
            // prevent crash if invalid resource identifier
        }

        // label assignment
        holder.lblName.setText(character.getName());

        // background border drawable
        int mod = position % 2;
        // Background rule: a lone row is fully rounded, and otherwise the first row is fixed while
        // later rows alternate by parity. With 4 rows: 0 gets first_row_bg, 1 gradient_bg, 2
        // gradient_bg_alt, and 3 (odd, last) last_row_bg. With 3 rows the last is position 2
        // (even), so it gets last_row_bg_alt and the alternation carries on.
        if (characterList.length == 1) {
            // only one (rounded border bg)
            convertView.setBackgroundResource(R.layout.border_radius_bg);
        } else {
            if (position == 0) {
                // first
                convertView.setBackgroundResource(R.layout.first_row_bg);
            } else if (position == characterList.length - 1) {
                // last
                if (mod == 0) {
                    convertView.setBackgroundResource(R.layout.last_row_bg_alt);
                } else {
                    convertView.setBackgroundResource(R.layout.last_row_bg);
                }
            } else {
                // regular
                if (mod == 0) {
                    convertView.setBackgroundResource(R.layout.gradient_bg_alt);
                } else {
                    convertView.setBackgroundResource(R.layout.gradient_bg);
                }
            }
        }

        return convertView;
    }

    // view lookup cache stored in tag
    public static class ViewHolder {
        public ImageView imgCharacter;
        public TextView lblName;
    }
}
