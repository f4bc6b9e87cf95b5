/*
 * Robolectric tests of ClothesStore purchases. Socks, clothes and shoes must be bought in that
 * order at 0, 299 and 499 points, a purchase leading to Main. An out-of-order or underfunded
 * purchase gets the not-enough-points toast, an owned item gets the already-purchased toast, and
 * neither changes the saved state.
 */
package com.ralsavo.android.orangetree;

import static com.ralsavo.android.orangetree.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ralsavo.android.babyadopter.entities.Option;
import com.ralsavo.android.babyadopter.entities.OptionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ClothesStoreTest {

    // Opens the store, taps the option of the given type, waits out goToMain's delay and
    // returns the screen started then (Main after a purchase, else null).
    private String buy(OptionType type) {
        ViewGroup buttons = Robolectric.buildActivity(ClothesStore.class).setup().get().findViewById(R.id.buttonLayout);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View view = buttons.getChildAt(i);
            // Only children tagged with an Option of the asked type are tapped.
            if (view.getTag() instanceof Option && ((Option) view.getTag()).getType() == type) view.performClick();
        }
        // The paused main looper runs delayed posts only when idled, so one second covers
        // goToMain's delay before nextStarted is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return nextStarted();
    }

    /**
     * The store uses this same text for out-of-order purchases as for a short balance.
     */
    private static String notEnough(int name) {
        return String.format(app().getString(R.string.notEnoughPointsToPurchaseX), app().getString(name));
    }

    @Test
    public void socksThenClothesThenShoesEachAtItsPrice() {
        // 798 = 299 + 499, exactly the clothes and shoes prices; the unchanged score after socks
        // shows they cost nothing.
        saveCharacter(299 + 499);
        assertEquals(Main.class.getName(), buy(OptionType.Socks));
        assertEquals("1", saved("SOCKS_STATUS"));
        // Buying socks also sets COSTUME_ID to 1.
        assertEquals("1", saved("COSTUME_ID"));
        assertEquals("798", saved("SCORE"));

        assertEquals(Main.class.getName(), buy(OptionType.Clothes));
        assertEquals("1", saved("CLOTHES_STATUS"));
        // 798 - 299 leaves 499 after clothes.
        assertEquals("499", saved("SCORE"));

        assertEquals(Main.class.getName(), buy(OptionType.Shoes));
        assertEquals("1", saved("SHOES_STATUS"));
        // 499 - 499 leaves 0, so the balance is spent exactly.
        assertEquals("0", saved("SCORE"));
    }

    @Test
    public void refusedOutOfOrderShortOfPointsOrOwned() {
        // 5000 points rule out a short balance, so the next two refusals come from the order
        // alone.
        saveCharacter(5000);
        assertNull(buy(OptionType.Clothes));
        assertEquals(notEnough(R.string.clothes1), ShadowToast.getTextOfLatestToast());
        assertNull(saved("CLOTHES_STATUS"));

        // With socks but no clothes, shoes are still refused with the same text.
        save("SOCKS_STATUS", "1");
        assertNull(buy(OptionType.Shoes));
        assertEquals(notEnough(R.string.shoes1), ShadowToast.getTextOfLatestToast());
        assertNull(saved("SHOES_STATUS"));
        // Refused purchases leave the score untouched.
        assertEquals("5000", saved("SCORE"));

        // Owned socks get the already-purchased toast instead.
        assertNull(buy(OptionType.Socks));
        assertEquals(String.format(app().getString(R.string.xalreadypurchased), app().getString(R.string.socks1)), ShadowToast.getTextOfLatestToast());
        assertEquals("1", saved("SOCKS_STATUS"));

        // One point short of the 299 clothes price.
        save("SCORE", "298");
        assertNull(buy(OptionType.Clothes));
        assertEquals(notEnough(R.string.clothes1), ShadowToast.getTextOfLatestToast());
        assertNull(saved("CLOTHES_STATUS"));
        assertEquals("298", saved("SCORE"));

        // Clothes now owned and one point short of the 499 shoes price.
        save("CLOTHES_STATUS", "1", "SCORE", "498");
        assertNull(buy(OptionType.Shoes));
        assertEquals(notEnough(R.string.shoes1), ShadowToast.getTextOfLatestToast());
        assertNull(saved("SHOES_STATUS"));
    }
}
