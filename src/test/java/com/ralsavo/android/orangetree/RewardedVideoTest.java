/*
 * Checks when Room shows its rewarded-video button. After a view pays RewardedAd.REWARD_AMOUNT to
 * score and XP, the button hides until REWARD_ADS_EARN_DELAY_SECONDS have passed since
 * LAST_REWARD_AD_EARN_TIME, and it also stays hidden within IAP_PURCHASE_NO_ADS_DAYS of
 * LAST_IAP_TIME. Every check builds a fresh Room through open(), so visibility is decided from the
 * saved times at setup.
 */
package com.ralsavo.android.orangetree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.ralsavo.android.orangetree.TestSupport.save;
import static com.ralsavo.android.orangetree.TestSupport.saved;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest {
    private static View video(Room room) {
        return room.findViewById(R.id.imgViewVideo);
    }

    private static Room open() {
        return Robolectric.buildActivity(Room.class).setup().get();
    }

    private static String ago(long millis) {
        return Long.toString(System.currentTimeMillis() - millis);
    }

    @Test
    public void watchingPaysTheRewardThenWaitsForTheCooldown() throws Exception {
        try (TestSupport.ImageServer server = new TestSupport.ImageServer()) {
            TestSupport.saveCharacter(100);
            save("XP", "200");
            Room room = open();
            assertEquals(View.VISIBLE, video(room).getVisibility());
            assertEquals(String.format(room.getString(R.string.viewrewardedad), RewardedAd.REWARD_AMOUNT),
                    ((TextView) room.findViewById(R.id.lblVideo)).getText().toString());
            video(room).performClick();
            assertEquals(Integer.toString(100 + RewardedAd.REWARD_AMOUNT), saved("SCORE"));
            assertEquals(Integer.toString(200 + RewardedAd.REWARD_AMOUNT), saved("XP"));
            assertTrue(System.currentTimeMillis() - Long.parseLong(saved("LAST_REWARD_AD_EARN_TIME")) < 5000);
            assertEquals(View.GONE, video(room).getVisibility());
            // A newly built Room hides it too, so the hiding comes from the saved time and not
            // only from this Room's view.
            assertEquals(View.GONE, video(open()).getVisibility());
            long delay = MyApp.getConstants().REWARD_ADS_EARN_DELAY_SECONDS * 1000L;
            // The two saves sit 5 s either side of the cooldown, so the check does not hang on the
            // exact moment of setup.
            save("LAST_REWARD_AD_EARN_TIME", ago(delay - 5000));
            assertEquals(View.GONE, video(open()).getVisibility());
            save("LAST_REWARD_AD_EARN_TIME", ago(delay + 5000));
            assertEquals(View.VISIBLE, video(open()).getVisibility());
        }
    }

    @Test
    public void noAdLoadsWithinTheNoAdsDaysOfAPurchase() throws Exception {
        try (TestSupport.ImageServer server = new TestSupport.ImageServer()) {
            long day = 24L * 60 * 60 * 1000, days = MyApp.getConstants().IAP_PURCHASE_NO_ADS_DAYS;
            // One day and days - 1 days after a purchase both hide the button; days + 1 shows it.
            save("LAST_IAP_TIME", ago(day));
            assertEquals(View.GONE, video(open()).getVisibility());
            save("LAST_IAP_TIME", ago((days - 1) * day));
            assertEquals(View.GONE, video(open()).getVisibility());
            save("LAST_IAP_TIME", ago((days + 1) * day));
            assertEquals(View.VISIBLE, video(open()).getVisibility());
        }
    }
}
