/*
 * Robolectric tests of the About screen. They check the version label and the privacy-policy link,
 * including the toast when no app can open it. The how-to sound plays by itself once, tracked by
 * the PREFS_TUTORIAL_FULL_PLAYED preference. A tap on btnAbout replaces the player, and pausing
 * the screen ends it.
 */
package com.ralsavo.android.orangetree;

import static com.ralsavo.android.orangetree.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    private About open() {
        return Robolectric.buildActivity(About.class).setup().get();
    }

    @Test
    public void showsTheManifestVersionAndOpensThePrivacyPolicy() {
        About about = open();
        // Expects the version name from the manifest, shown with a Version prefix.
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.lblVersion)).getText().toString());
        about.findViewById(R.id.btnPrivacyPolicy).performClick();
        // The shadow application records the started intent instead of launching it.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(MyApp.getConstants().PRIVACY_POLICY_URL, intent.getDataString());
        // With no app for web links (a TV, say) the screen says so instead of closing.
        shadowOf(app()).checkActivities(true);
        about.findViewById(R.id.btnPrivacyPolicy).performClick();
        assertEquals("Unable to open the privacy policy URL on this device.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theHowToSoundPlaysByItselfOnlyOnTheFirstOpen() throws Exception {
        AtomicInteger played = new AtomicInteger();
        // Every data source a player loads goes through this provider, so played counts the sounds
        // the screen set up.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.incrementAndGet();
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        String flag = MyApp.getConstants().PREFS_TUTORIAL_FULL_PLAYED;
        // Robolectric gives each test fresh preferences, so this open is the first ever.
        assertFalse(prefs().getBoolean(flag, false));
        open();
        assertTrue(prefs().getBoolean(flag, false));
        // The first open saves the flag itself and loads exactly one sound.
        assertTrue(await(() -> played.get() == 1));
        // With the flag already set, this open must not load the sound by itself.
        open();
        Thread.sleep(500);                                        // a second play would start now
        assertEquals(1, played.get());
    }

    @Test
    public void aTapRestartsTheHowToAndLeavingStopsEveryPlayer() throws Exception {
        // A 60 s duration keeps the first sound playing, so the tap has to interrupt it rather
        // than find it finished.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<About> controller = Robolectric.buildActivity(About.class).setup();
        About about = controller.get();
        assertTrue(await(() -> about.mp != null));
        MediaPlayer first = about.mp;
        about.findViewById(R.id.btnAbout).performClick();
        assertTrue(await(() -> about.mp != first && about.mp != null));
        // END means the old player was released, not just stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        controller.pause();
        // Lets work posted on the main looper run before the current player is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Pausing must release the current player as well.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(about.mp).getState());
    }
}
