/*
 * Builds SplashScreen and SplashScreenTV in turn and checks that each starts Main and finishes
 * itself.
 */
package com.ralsavo.android.orangetree;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    @Test
    public void bothSplashScreensFinishAndHandOverToMain() throws Exception {
        for (Class<? extends Activity> splash : java.util.List.of(SplashScreen.class, SplashScreenTV.class)) {
            Activity screen = Robolectric.buildActivity(splash).setup().get();
            // A one-slot array holds the result so the polled lambda can set it; once it is set,
            // the || stops nextStarted from being read again.
            String[] next = new String[1];
            // Main is started from a background thread.
            assertTrue(splash.getName(), TestSupport.await(() -> next[0] != null || (next[0] = TestSupport.nextStarted()) != null));
            assertTrue(next[0], next[0].endsWith(".Main"));
            assertTrue(screen.isFinishing());
        }
    }
}
