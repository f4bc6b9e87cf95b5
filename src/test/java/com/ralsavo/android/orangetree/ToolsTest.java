/*
 * Robolectric tests of the Tools screen. Each test seeds the saved game through TestSupport,
 * builds the screen with open(), clicks the juicer row and checks the saved TOOL_ID and SCORE
 * strings plus the row text or latest toast. TOOL_ID works as a bit set: a saved "2" becomes "3"
 * after buying, so the juicer's bit is worth 1.
 */
package com.ralsavo.android.orangetree;

import static com.ralsavo.android.orangetree.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    private Activity tools;

    private ListView open() {
        // setup() runs create, start and resume, so the list is filled before it is read; the
        // activity is kept in the field for the lblStatus check.
        tools = Robolectric.buildActivity(Tools.class).setup().get();
        return tools.findViewById(R.id.lvTools);
    }

    // The juicer's row (position 1: the header is 0) and the price or owned text it shows.
    private String juicerRow(ListView list) {
        return ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.lblActionDescription)).getText().toString();
    }

    @Test
    public void buyingTheJuicerSetsItsBitAndShowsItOwned() {
        int price = MyApp.getConstants().getToolList()[0].getPrice();
        // Score and xp equal the price exactly, so a successful buy must leave SCORE at "0".
        saveCharacter(price);
        save("TOOL_ID", "2");
        ListView list = open();
        assertEquals(app().getString(R.string.price) + ": " + price, juicerRow(list));

        // A click at position 1 buys the juicer: 2 with the juicer's 1 added gives 3, so the bit
        // already set is kept.
        list.performItemClick(null, 1, 1);
        assertEquals("3", saved("TOOL_ID"));
        assertEquals("0", saved("SCORE"));
        assertEquals(app().getString(R.string.alreadypurchased), juicerRow(list));
    }

    @Test
    public void juicerRefusedWhenOwnedOrShortOfPoints() {
        saveCharacter(5000);
        // TOOL_ID 1 already holds the juicer's bit, so the click must change nothing and only
        // toast.
        save("TOOL_ID", "1");
        open().performItemClick(null, 1, 1);
        assertEquals("1", saved("TOOL_ID"));
        assertEquals("5000", saved("SCORE"));
        assertEquals("Juicer " + app().getString(R.string.alreadypurchased), ShadowToast.getTextOfLatestToast());

        // One point under the price is the closest refused case.
        String low = Integer.toString(MyApp.getConstants().getToolList()[0].getPrice() - 1);
        save("SCORE", low, "TOOL_ID", "0");
        open().performItemClick(null, 1, 1);
        assertEquals("0", saved("TOOL_ID"));
        assertEquals(low, saved("SCORE"));
        assertEquals(String.format(app().getString(R.string.notEnoughPointsToPurchaseX), "Juicer"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutCharacterNoToolsAreListed() {
        ListView list = open();
        // With no character saved the screen sets no adapter at all, not an empty one.
        assertNull(list.getAdapter());
        assertEquals(app().getString(R.string.nocharacter), ((TextView) tools.findViewById(R.id.lblStatus)).getText().toString());
    }
}
