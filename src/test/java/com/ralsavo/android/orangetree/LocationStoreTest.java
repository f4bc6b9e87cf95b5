/*
 * Checks that Room, Basement and Deck each sell their own item list through the shared
 * buyThenRefuse flow. That flow starts from a save that owns item 1, makes a purchase that spends
 * the score exactly, and checks the redrawn labels and scene background. It ends with three
 * refusals for lack of points. Each test wraps the flow in an ImageServer so the scene backgrounds
 * can be downloaded and cached.
 */
package com.ralsavo.android.orangetree;

import static com.ralsavo.android.orangetree.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.ralsavo.android.babyadopter.entities.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LocationStoreTest {

	@Test
	public void roomSellsItsItems() throws Exception {
		try (ImageServer server = new ImageServer()) {
			buyThenRefuse(Room.class, "ROOM_ID", MyApp.getConstants().getRoomItemList(), MyApp.getConstants().PRFX_ROOM_BCK, R.string.strRoom);
		}
	}

	@Test
	public void basementSellsItsItems() throws Exception {
		try (ImageServer server = new ImageServer()) {
			buyThenRefuse(Basement.class, "BASEMENT_ID", MyApp.getConstants().getBasementItemList(), MyApp.getConstants().PRFX_BASEMENT_BCK, R.string.strBasement);
		}
	}

	@Test
	public void deckSellsItsItems() throws Exception {
		try (ImageServer server = new ImageServer()) {
			buyThenRefuse(Deck.class, "DECK_ID", MyApp.getConstants().getDeckItemList(), MyApp.getConstants().PRFX_DECK_BCK, R.string.strDeck);
		}
	}

	/** Owning the first item (id 1), buys the second with all its points, then is refused the third three times. */
	private void buyThenRefuse(Class<? extends GenericLocation> type, String idKey, Item[] items, String prefix, int nameRes) throws Exception {
		// The score equals the second item's price, so buying it must leave exactly 0.
		saveCharacter(items[1].getPrice());
		save(idKey, "1");
		GenericLocation screen = Robolectric.buildActivity(type).setup().get();
		// Scenes have a night image: before MORNING_HOUR or from EVENING_HOUR the name gets an n,
		// so scene 1 is prefix + "1n.jpg" at night and prefix + "1.jpg" by day.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		String night = hour < MyApp.getConstants().MORNING_HOUR || hour >= MyApp.getConstants().EVENING_HOUR ? "n" : "";
		// The background of scene 1, downloaded from 127.0.0.1, is cached under its URL and shown.
		assertTrue(await(() -> MyApp.getBitmapFromMemCache(prefix + "1" + night + ".jpg") != null));
		assertSame(MyApp.getBitmapFromMemCache(prefix + "1" + night + ".jpg"),
				((BitmapDrawable) screen.findViewById(R.id.locationView1).getBackground()).getBitmap());

		screen.findViewById(R.id.imgViewItem).performClick();
		// Buying the second item moves the stored value from 1 to 3, and 3 is also the scene whose
		// background is loaded next.
		assertEquals("3", saved(idKey));
		assertEquals("0", saved("SCORE"));
		// The redraw reads the spent-out score back as 0.
		assertEquals(String.format(screen.getString(R.string.currentscorexpoints), 0),
				((TextView) screen.findViewById(R.id.lblStatus)).getText().toString());
		assertEquals(items[1].getName() + " " + screen.getString(R.string.purchasedSuccessfully), ShadowToast.getTextOfLatestToast());
		// lblHelp2 now lists both owned items, and lblItem offers the third one at its price.
		assertEquals(String.format(screen.getString(R.string.roomcontainsitems), screen.getString(nameRes), items[0].getName() + ", " + items[1].getName()),
				((TextView) screen.findViewById(R.id.lblHelp2)).getText().toString());
		assertEquals(items[2].getName() + "\n" + screen.getString(R.string.price) + ": " + items[2].getPrice(),
				((TextView) screen.findViewById(R.id.lblItem)).getText().toString());
		// Scene 3 has its own background.
		assertTrue(await(() -> MyApp.getBitmapFromMemCache(prefix + "3" + night + ".jpg") != null));

		// Too few points: nothing saved; two toasts, then the third failure opens the store.
		save("SCORE", "1");
		// Toasts are counted from here: clicks 1 and 2 each add one, so with min(3, 2) = 2 the
		// third click must add none while it starts IAPActivity instead.
		int toasts = ShadowToast.shownToastCount();
		for (int i = 1; i <= 3; i++) {
			screen.findViewById(R.id.imgViewItem).performClick();
			assertEquals(toasts + Math.min(i, 2), ShadowToast.shownToastCount());
			if (i < 3) assertNull(nextStarted());
		}
		assertEquals(String.format(screen.getString(R.string.notEnoughPointsToPurchaseX), items[2].getName()), ShadowToast.getTextOfLatestToast());
		assertTrue(nextStarted().endsWith(".IAPActivity"));
		// A refused purchase leaves the score at 1 and the owned items at 3.
		assertEquals("1", saved("SCORE"));
		assertEquals("3", saved(idKey));
	}
}
