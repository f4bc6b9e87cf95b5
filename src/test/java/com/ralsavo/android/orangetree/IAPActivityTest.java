/*
 * Drives IAPActivity's purchase button against the static hook BillingClient.testPurchases, which
 * each test sets to the purchases billing should report and unpaid() clears after every test. Only
 * a PURCHASED answer changes the save: 2500 points go to score and XP, IAP_USER becomes 1,
 * LAST_IAP_TIME is stamped, and Main is started. An unset or pending answer leaves all of these
 * alone.
 */
package com.ralsavo.android.orangetree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.ralsavo.android.orangetree.TestSupport.saved;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IAPActivityTest {
    /**
     * The hook is a static field, so clearing it after each test keeps one test's answer from
     * reaching the next.
     */
    @After
    public void unpaid() {
        BillingClient.testPurchases = null;
    }

    /**
     * Makes billing report one purchase of PRODUCT1_ID in the given state, whatever query
     * parameters it is asked with.
     */
    private static void answer(int state) {
        BillingClient.testPurchases = params -> List.of(new Purchase(List.of(IAPActivity.PRODUCT1_ID), "token", state));
    }

    @Test
    public void theCoinOpensTheStoreWhereUnpaidOrPendingLeavesTheScore() throws Exception {
        TestSupport.saveCharacter(100);
        Activity iap;
        try (TestSupport.ImageServer server = new TestSupport.ImageServer()) {
            Robolectric.buildActivity(Room.class).setup().get().findViewById(R.id.imgViewCoin).performClick();
            iap = TestSupport.openNextStarted();
        }
        assertTrue(iap instanceof IAPActivity);
        assertEquals(BillingClient.PRICE, ((TextView) iap.findViewById(R.id.lblCurrency1)).getText().toString());
        // This first click comes with no answer set; the asserts below cover it and the pending
        // click together.
        iap.findViewById(R.id.btnPurchase1).performClick();
        answer(2); // pending, not yet paid
        iap.findViewById(R.id.btnPurchase1).performClick();
        assertEquals("100", saved("SCORE"));
        assertNull(saved("IAP_USER"));
        assertNull(saved("LAST_IAP_TIME"));
    }

    @Test
    public void aPaidAnswerAdds2500PointsAndReturnsToMain() {
        TestSupport.saveCharacter(100);
        TestSupport.save("XP", "200");
        Activity iap = Robolectric.buildActivity(IAPActivity.class).setup().get();
        answer(Purchase.PurchaseState.PURCHASED);
        iap.findViewById(R.id.btnPurchase1).performClick();
        assertEquals("2600", saved("SCORE"));
        assertEquals("2700", saved("XP"));
        assertEquals("1", saved("IAP_USER"));
        assertTrue(System.currentTimeMillis() - Long.parseLong(saved("LAST_IAP_TIME")) < 5000);
        // The return to Main is only seen once the main looper has run 200 ms on, so the check
        // follows idleFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Main.class.getName(), TestSupport.nextStarted());
    }

    @Test
    public void openedFromToolsItBuysOnceBillingAnswersOnItsOwnThread() throws Exception {
        TestSupport.saveCharacter(100);
        IAPActivity iap = Robolectric.buildActivity(IAPActivity.class, new Intent().putExtra("source", "Tools")).setup().get();
        iap.PRODUCT1 = null;                                      // as before billing's first answer
        // Queries with null parameters get null and any other gets a paid purchase, so the score
        // can only grow through the purchase flow.
        BillingClient.testPurchases = params -> params == null ? null    // paid in the flow alone
                : List.of(new Purchase(List.of(IAPActivity.PRODUCT1_ID), "token", Purchase.PurchaseState.PURCHASED));
        Thread billing = new Thread(iap::initializeBillingClient); // the library answers off the UI thread
        billing.start();
        // No looper is idled after the join, so the 2500 points must already be saved when the
        // billing thread ends.
        billing.join();
        assertEquals("2600", saved("SCORE"));
    }
}
