/*
 * Robolectric test of the trophy list screen. It seeds a save with 500 xp and TROPHY_STATUS 16,
 * builds the screen and checks the status line and three rows. Because the list order is shuffled,
 * row() finds each trophy by name and flattens its image, content description and three texts into
 * one pipe-joined string for a single comparison.
 */
package com.ralsavo.android.orangetree;

import static com.ralsavo.android.orangetree.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsavo.android.babyadopter.entities.TrophyCharacter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrophyListTest {

    // The row of the named trophy (the list is shuffled) as: image resource | content
    // description | name | description 1 | description 2.
    private static String row(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        // The loop has no bound of its own; it ends at the first row whose item is a
        // TrophyCharacter with that name, skipping any other items.
        for (int i = 0; ; i++) {
            Object item = adapter.getItem(i);
            if (item instanceof TrophyCharacter && ((TrophyCharacter) item).getHumanName().equals(name)) {
                View row = adapter.getView(i, null, list);
                ImageView image = row.findViewById(R.id.imgTrophyCharacter);
                // The drawable's source resource id tells trophy art from egg art without
                // comparing bitmaps.
                return shadowOf(image.getDrawable()).getCreatedFromResId() + "|" + image.getContentDescription()
                        + "|" + text(row, R.id.lblTrophyCharacterName) + "|" + text(row, R.id.lblTrophyCharacterDescription1)
                        + "|" + text(row, R.id.lblTrophyCharacterDescription2);
            }
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eggsOpenByXpAndTrophiesOwnedByStatus() {
        // Owned: miss anna eleanor (bit 4, needs 600 xp). Eggs: bekky needs 500 xp, kevin 2600.
        save("CHAR_ID", "1", "SCORE", "10", "XP", "500", "TROPHY_STATUS", "16");
        TrophyList screen = Robolectric.buildActivity(TrophyList.class).setup().get();
        ListView list = screen.findViewById(R.id.lvTrophyList);
        // The status shows xp (500), not score (10), as karma.
        assertEquals(String.format(screen.getString(R.string.karmax), 500), text(screen.getWindow().getDecorView(), R.id.lblStatus));

        String owned = screen.getString(R.string.trophy16name);
        // Owned: trophy art, its name as content description and as description 1, and an empty
        // description 2.
        assertEquals(R.drawable.trophycharacter16_0 + "|" + owned + "|miss anna eleanor|" + owned + "|", row(list, "miss anna eleanor"));
        // 500 xp meets bekky's 500, so description 1 stays empty and only the minimum is shown.
        assertEquals(R.drawable.egg5_0 + "|" + screen.getString(R.string.egg5) + "|bekky||"
                + String.format(screen.getString(R.string.minkarmax), 500), row(list, "bekky"));
        // Kevin's 2600 is above 500, so description 1 reads locked.
        assertEquals(R.drawable.egg6_0 + "|" + screen.getString(R.string.egg6) + "|kevin|" + screen.getString(R.string.locked) + "|"
                + String.format(screen.getString(R.string.minkarmax), 2600), row(list, "kevin"));
    }
}
