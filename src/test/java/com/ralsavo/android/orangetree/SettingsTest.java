/*
 * Drives the Settings screen: renaming, the sound and music toggles, and the confirmed reset.
 * Results are read back from the save and from the activities that get started. Saving a name and
 * confirming a reset both return to Main only after a delay, which waitASecond covers by idling
 * the main looper and then moving its clock a second on.
 */
package com.ralsavo.android.orangetree;

import static com.ralsavo.android.orangetree.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Settings open() {
        return Robolectric.buildActivity(Settings.class).setup().get();
    }

    private String status(Settings s) {
        return ((TextView) s.findViewById(R.id.lblStatus)).getText().toString();
    }

    private void waitASecond() {
        shadowOf(Looper.getMainLooper()).idle();                  // a dialog click runs first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void renameSavesOnlyANonEmptyNameWhichIsThenShown() {
        saveCharacter(100);
        Settings s = open();
        assertEquals("Name: Judith", status(s));
        s.findViewById(R.id.btnSave).performClick();             // empty: nothing saved, stays
        waitASecond();
        assertNull(saved("NEW_NAME"));
        // Without a name, no return to Main is started either.
        assertNull(nextStarted());
        ((TextView) s.findViewById(R.id.txtName)).setText("Pepa");
        s.findViewById(R.id.btnSave).performClick();
        // The name is saved at once and echoed in a toast; the return to Main waits for the delay.
        assertEquals("Pepa", saved("NEW_NAME"));
        assertEquals("Pepa", ShadowToast.getTextOfLatestToast());
        waitASecond();
        assertEquals(Main.class.getName(), nextStarted());
        assertEquals("Name: Pepa", status(open()));
    }

    @Test
    public void togglesStoreSoundsAndStopAndStartTheMusic() {
        // Each data source gets a 1000 ms duration so the shadow MediaPlayer can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        try {
            MyApp.startPlayingMusic(app());
            assertTrue(MyApp.getIsMusicPlaying());
            Settings s = open();
            ToggleButton sounds = s.findViewById(R.id.tgglSounds), music = s.findViewById(R.id.tgglMusic);
            // With nothing stored, both toggles start checked.
            assertTrue(sounds.isChecked() && music.isChecked());
            sounds.performClick();
            assertEquals("OFF", saved("CONF_SOUNDS"));
            music.performClick();
            assertEquals("OFF", saved("CONF_MUSIC"));
            // Switching music off stops what MyApp was playing, not only the stored flag.
            assertFalse(MyApp.getIsMusicPlaying());
            s = open();                                           // the stored choices show
            assertFalse(((ToggleButton) s.findViewById(R.id.tgglSounds)).isChecked());
            music = s.findViewById(R.id.tgglMusic);
            assertFalse(music.isChecked());
            ((ToggleButton) s.findViewById(R.id.tgglSounds)).performClick();
            assertEquals("ON", saved("CONF_SOUNDS"));
            music.performClick();
            assertEquals("ON", saved("CONF_MUSIC"));
            assertTrue(MyApp.getIsMusicPlaying());
        } finally {
            // Stopped in finally so the music started here is not left playing if an assertion
            // fails.
            MyApp.stopPlayingMusic();
        }
    }

    @Test
    public void resetClearsTheSaveOnlyWhenConfirmedThenGoesToMain() {
        saveCharacter(100);
        save("NEW_NAME", "Pepa", "CONF_SOUNDS", "OFF");
        Settings s = open();
        s.findViewById(R.id.btnReset).performClick();
        // Declining keeps the save: the character is still there and nothing is started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitASecond();
        assertEquals("1", saved("CHAR_ID"));
        assertNull(nextStarted());
        s.findViewById(R.id.btnReset).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitASecond();
        // Confirming empties every stored preference, the name and sounds included, before Main is
        // started.
        assertTrue(prefs().getAll().isEmpty());
        assertEquals(Main.class.getName(), nextStarted());
    }
}
