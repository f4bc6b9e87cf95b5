/*
 * Exercises Main's orange-tree loop through SharedPreferences: open() writes the given keys and
 * builds Main, the numbered action buttons are clicked, and get() reads back what each action
 * saved. Adopting a character sets its id and a 50-point start, and watering adds 5 points and one
 * to the water count. Harvesting needs a count of 3, juicing turns 5 oranges into a bottle, and
 * selling pays 1 per orange and 8 per bottle. The last test chains all four actions and checks the
 * score against that arithmetic.
 */
package com.ralsavo.android.orangetree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private Main main;
    private SharedPreferences prefs;

    /** Saves the given key/value pairs, then opens Main. */
    private void open(String... keyValues) {
        // Constants are loaded first because the preferences name comes from them.
        MyApp.loadConstants();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(MyApp.getConstants().PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Arguments are taken in key, value pairs, each saved as a string and committed before
        // Main is built, so its setup sees them.
        for (int i = 0; i < keyValues.length; i += 2) editor.putString(keyValues[i], keyValues[i + 1]);
        editor.commit();
        main = Robolectric.buildActivity(Main.class).setup().get();
    }

    private void put(String key, String value) { prefs.edit().putString(key, value).commit(); }
    private String get(String key) { return prefs.getString(key, null); }
    private String minutesAgo(double minutes) { return Long.toString(System.currentTimeMillis() - (long) (minutes * 60000)); }
    private String text(int resId, Object... args) { return String.format(main.getString(resId), args); }
    private String status() { return ((TextView) main.findViewById(R.id.lblStatus)).getText().toString(); }
    /**
     * Action ids are 1-based: action 1 is the first child of actionLayout.
     */
    private Button action(int id) { return (Button) ((ViewGroup) main.findViewById(R.id.actionLayout)).getChildAt(id - 1); }
    private void click(int id) { action(id).performClick(); }

    private void adopt(int position) {
        ListView list = main.findViewById(R.id.lvCharacters);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private int treeStep() {
        // Reads which drawable resource the tree image was made from, so tests can compare it with
        // tree_step ids.
        return shadowOf(((ImageView) main.findViewById(R.id.imgTree)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void adoptingSavesTheCharacterAndAwardThenShowsTheTree() {
        open();
        assertEquals(main.getString(R.string.nocharacter), status());
        assertEquals(main.getString(R.string.nocharacter), ShadowToast.getTextOfLatestToast());
        assertEquals(4, ((ListView) main.findViewById(R.id.lvCharacters)).getAdapter().getCount());
        // Position 1 is saved as CHAR_ID 2, with 50 points to both score and XP.
        adopt(1);
        assertEquals("2", get("CHAR_ID"));
        assertEquals("50", get("SCORE"));
        assertEquals("50", get("XP"));
        assertEquals(text(R.string.mainstatus, "Maya", 50, 0, 0), status());
        assertEquals(main.getString(R.string.mainActionMrkp4), action(4).getText().toString());
        assertEquals(R.drawable.tree_step1, treeStep());
    }

    @Test
    public void wateringWaitsOnlyAboveTheNoDelayScore() {
        open("CHAR_ID", "1", "NEW_NAME", "Ann", "WATER_TIME", minutesAgo(0));
        assertEquals(text(R.string.mainstatus, "Ann", 3, 0, 0), status()); // missing score reads 3
        click(1);                                                          // 3 <= 18: no wait
        assertEquals("8", get("SCORE"));
        assertEquals("8", get("XP"));                                      // xp fell back to the score
        assertEquals("1", get("WATER_COUNT"));
        put("SCORE", "18");
        put("XP", "40");
        click(1);                                                          // 18: still no wait
        assertEquals("23", get("SCORE"));
        assertEquals("45", get("XP"));
        put("WATER_TIME", minutesAgo(5.5));
        click(1);                                                          // 23 > 18 after 5.5 of 15 minutes
        // 9.5 minutes remain and are shown as 10; the refused click keeps both score and water
        // count.
        assertEquals(text(R.string.pleasewaitxminutes, 10L), ShadowToast.getTextOfLatestToast());
        assertEquals("23", get("SCORE"));
        assertEquals("2", get("WATER_COUNT"));
        put("WATER_TIME", minutesAgo(15));
        click(1);
        assertEquals("28", get("SCORE"));
        assertEquals("3", get("WATER_COUNT"));
        // The tree step is one more than the water count: 0 shows step 1 and 3 shows step 4, while
        // a count of 9 still shows step 7.
        assertEquals(R.drawable.tree_step4, treeStep());
        put("WATER_COUNT", "9");
        main = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals(R.drawable.tree_step7, treeStep());                  // the last step stays
    }

    @Test
    public void harvestingNeedsTheWaterCountAndResetsIt() {
        open("CHAR_ID", "1", "WATER_COUNT", "2", "ORANGES", "4");
        click(2);
        assertEquals(main.getString(R.string.waterfirst), ShadowToast.getTextOfLatestToast());
        assertEquals("4", get("ORANGES"));
        put("WATER_COUNT", "3");
        click(2);
        int oranges = Integer.parseInt(get("ORANGES"));
        // A harvest adds between 50 and 60 oranges to the 4 already held.
        assertTrue(oranges + "", oranges >= 54 && oranges <= 64);
        assertEquals("0", get("WATER_COUNT"));
    }

    @Test
    public void juiceKeepsTheRemainder() {
        open("CHAR_ID", "1", "ORANGES", "12", "BOTTLES", "1");
        click(3);
        // Five oranges make a bottle: 12 oranges give 2 more bottles and keep 2.
        assertEquals("3", get("BOTTLES"));
        assertEquals("2", get("ORANGES"));
        click(3);
        assertEquals(main.getString(R.string.notenoughoranges), ShadowToast.getTextOfLatestToast());
        assertEquals("3", get("BOTTLES"));
        assertEquals("2", get("ORANGES"));
    }

    @Test
    public void sellingEarnsScoreAndXp() {
        open("CHAR_ID", "1", "SCORE", "100", "XP", "200", "ORANGES", "3", "BOTTLES", "2");
        click(4);
        // 3 oranges at 1 and 2 bottles at 8 give 3 + 16 = 19, added to both score and XP.
        assertEquals(text(R.string.plusxpoints, 19), ShadowToast.getTextOfLatestToast());
        assertEquals("119", get("SCORE"));
        assertEquals("219", get("XP"));
        assertEquals("0", get("ORANGES"));
        assertEquals("0", get("BOTTLES"));
        click(4);
        assertEquals(main.getString(R.string.nothingtosell), ShadowToast.getTextOfLatestToast());
        assertEquals("119", get("SCORE"));
    }

    @Test
    public void aWholeRoundLeavesTheScoreTheRulesCompute() {
        open();
        adopt(0);
        for (int i = 0; i < 3; i++) {
            put("WATER_TIME", minutesAgo(15));
            click(1);
        }
        // Adopting position 0 gives 50 points and three waterings give 5 each, so 65 before the
        // harvest.
        assertEquals("65", get("SCORE"));
        click(2);
        int oranges = Integer.parseInt(get("ORANGES"));
        click(3);
        click(4);
        // With 57 oranges, say, juicing makes 11 bottles and leaves 2, so selling brings 65 + 2 +
        // 88 = 155.
        int expected = 65 + oranges % 5 * 1 + oranges / 5 * 8;
        assertEquals(Integer.toString(expected), get("SCORE"));
        assertEquals(Integer.toString(expected), get("XP"));
        assertEquals(text(R.string.mainstatus, "Judith", expected, 0, 0), status());
    }
}
