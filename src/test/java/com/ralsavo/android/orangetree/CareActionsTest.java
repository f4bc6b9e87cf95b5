/*
 * Robolectric tests of CareActions. A click outside the delay adds the action's award to both
 * SCORE and XP and stamps CARE_TIME. A click within CARE_DELAY_MINUTES only shows the wait toast
 * and leaves all three preferences unchanged.
 */
package com.ralsavo.android.orangetree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CareActionsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    // Saves a character with score 10, xp 20 and the given CARE_TIME, and opens the screen.
    private ListView open(long careTime) {
        // Builds Constants if the application has not yet, since PREFS_NAME is read from it next.
        MyApp.loadConstants();
        prefs = app.getSharedPreferences(MyApp.getConstants().PREFS_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so the values are stored before setup lets the activity
        // read them.
        prefs.edit().putString("CHAR_ID", "1").putString("SCORE", "10").putString("XP", "20")
                .putString("CARE_TIME", Long.toString(careTime)).commit();
        return Robolectric.buildActivity(CareActions.class).setup().get().findViewById(R.id.lvCareActions);
    }

    @Test
    public void careActionPaysItsAward() {
        long before = System.currentTimeMillis();
        int award = MyApp.getConstants().getCareActionList()[1].getAward();
        // The click at position 2 is expected to pay entry 1 of the care action list; CARE_TIME 0
        // puts the last action far past any delay.
        open(0).performItemClick(null, 2, 2);

        // Score and xp rise by the same award: with an award of 5 they become 15 and 25.
        assertEquals(Integer.toString(10 + award), prefs.getString("SCORE", null));
        assertEquals(Integer.toString(20 + award), prefs.getString("XP", null));
        // before is read ahead of the click, so a timestamp taken by the click is at least that.
        assertTrue(Long.parseLong(prefs.getString("CARE_TIME", "0")) >= before);
        assertEquals(String.format(app.getString(R.string.plusxpoints), award), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void careActionWithinDelayWaits() {
        // Last action 90 s ago, so the test relies on CARE_DELAY_MINUTES being longer than 90 s.
        long careTime = System.currentTimeMillis() - 90000;
        open(careTime).performItemClick(null, 1, 1);

        // 90 s after the last action: (delay - 90 s) left, in minutes rounded up as crackEgg does.
        long minutesLeft = (MyApp.getConstants().CARE_DELAY_MINUTES * 60L - 90) / 60 + 1;
        assertEquals(String.format(app.getString(R.string.pleasewaitxminutes), minutesLeft), ShadowToast.getTextOfLatestToast());
        // A refused action changes nothing, not even CARE_TIME, so the wait does not restart.
        assertEquals("10", prefs.getString("SCORE", null));
        assertEquals("20", prefs.getString("XP", null));
        assertEquals(Long.toString(careTime), prefs.getString("CARE_TIME", null));
    }
}
