package com.ralsavo.android.orangetree;

import static com.ralsavo.android.orangetree.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    private About open() {
        return Robolectric.buildActivity(About.class).setup().get();
    }

    @Test
    public void showsTheManifestVersionAndOpensThePrivacyPolicy() {
        About about = open();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.lblVersion)).getText().toString());
        about.findViewById(R.id.btnPrivacyPolicy).performClick();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(MyApp.getConstants().PRIVACY_POLICY_URL, intent.getDataString());
    }

    @Test
    public void theHowToSoundPlaysByItselfOnlyOnTheFirstOpen() throws Exception {
        AtomicInteger played = new AtomicInteger();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.incrementAndGet();
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        String flag = MyApp.getConstants().PREFS_TUTORIAL_FULL_PLAYED;
        assertFalse(prefs().getBoolean(flag, false));
        open();
        assertTrue(prefs().getBoolean(flag, false));
        assertTrue(await(() -> played.get() == 1));
        open();
        Thread.sleep(500);                                        // a second play would start now
        assertEquals(1, played.get());
    }
}
