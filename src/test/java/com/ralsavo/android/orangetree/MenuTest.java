/*
 * Opens Tools, fills a RoboMenu through its onCreateOptionsMenu and selects every item in turn.
 * Each item must be handled and must start the screen found at the same index of the parallel
 * arrays ids and screens.
 */
package com.ralsavo.android.orangetree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    @Test
    public void eachItemOfTheMenuStartsItsScreen() {
        int[] ids = {R.id.main, R.id.tools, R.id.clothesstore, R.id.careactions, R.id.room,
                R.id.basement, R.id.deck, R.id.trophylist, R.id.account, R.id.about};
        // The account item opens Settings, so the two arrays must stay in step index by index.
        String[] screens = {"Main", "Tools", "ClothesStore", "CareActions", "Room",
                "Basement", "Deck", "TrophyList", "Settings", "About"};
        Tools tools = Robolectric.buildActivity(Tools.class).setup().get();
        Menu menu = new RoboMenu(tools);
        tools.onCreateOptionsMenu(menu);
        // The size check fails if the menu gains or loses an item the arrays don't list.
        assertEquals(ids.length, menu.size());
        for (int i = 0; i < ids.length; i++) {
            assertTrue(screens[i], tools.onOptionsItemSelected(menu.findItem(ids[i])));
            assertEquals(tools.getPackageName() + "." + screens[i], TestSupport.nextStarted());
        }
    }
}
