package com.ralsavo.android.orangetree;

import static com.ralsavo.android.orangetree.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ralsavo.android.babyadopter.entities.TrophyCharacter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

// Native graphics: the legacy Paint has no ascent or descent, so the "+50" text bitmap of a crack
// throws and the rest of crackEgg (the redraw, the hatch's hiding of the egg) never runs.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class EggTest {

	private static String ago(long millis) {
		return Long.toString(System.currentTimeMillis() - millis);
	}

	@Test
	public void offeredEggCracksAtOnceAndShowsOnlyWhereStarted() throws Exception {
		try (ImageServer server = new ImageServer()) {
			saveCharacter(500);
			ActivityController<Room> room = Robolectric.buildActivity(Room.class).setup();
			View egg = room.get().imgViewEgg;
			// The offer comes on one resume in four.
			for (int i = 0; i < 60 && egg.getVisibility() != View.VISIBLE; i++) room.pause().resume();
			assertEquals(View.VISIBLE, egg.getVisibility());

			long before = System.currentTimeMillis();
			egg.performClick();
			String award = Integer.toString(500 + MyApp.getConstants().EGG_CRACK_AWARD);
			assertEquals(award, saved("SCORE"));
			assertEquals(award, saved("XP"));
			assertEquals("1", saved("CRACK_STATUS"));
			assertEquals("135", saved("CRACK_LOCATION_ID"));
			assertTrue(Long.parseLong(saved("CRACK_TIME")) >= before);
			assertTrue(Arrays.stream(MyApp.getConstants().getTrophyCharacterList())
					.anyMatch(t -> Long.toString(t.getId()).equals(saved("CRACK_TROPHY_ID"))));

			// The egg in progress stays in the bedroom, and shows nowhere else.
			assertEquals(View.VISIBLE, egg.getVisibility());
			// The next crack, after its wait and still in the bedroom, adds to the first award.
			save("CRACK_TIME", ago(MyApp.getConstants().EGG_CRACK_DELAY_SECONDS * 1000L + 1000));
			egg.performClick();
			assertEquals("2", saved("CRACK_STATUS"));
			assertEquals(Integer.toString(500 + 2 * MyApp.getConstants().EGG_CRACK_AWARD), saved("SCORE"));
			assertEquals(View.GONE, Robolectric.buildActivity(Basement.class).setup().get().imgViewEgg.getVisibility());
		}
	}

	@Test
	public void eggWaitsBetweenCracksThenHatchesIntoItsTrophy() throws Exception {
		try (ImageServer server = new ImageServer()) {
			int delay = MyApp.getConstants().EGG_CRACK_DELAY_SECONDS;
			int award = MyApp.getConstants().EGG_CRACK_AWARD;
			TrophyCharacter trophy = MyApp.getConstants().getTrophyCharacterList()[2];
			saveCharacter(500);
			save("TROPHY_STATUS", "1", "CRACK_STATUS", "1", "CRACK_TROPHY_ID", Long.toString(trophy.getId()),
					"CRACK_LOCATION_ID", "136", "CRACK_TIME", ago(90000));
			ActivityController<Basement> basement = Robolectric.buildActivity(Basement.class).setup();
			View egg = basement.get().imgViewEgg;
			assertEquals(View.VISIBLE, egg.getVisibility());

			// 90 s into the first wait: refused, with the minutes left rounded up as crackEgg does.
			egg.performClick();
			assertEquals(String.format(app().getString(R.string.pleasewaitxminutes), (delay - 90) / 60 + 1), ShadowToast.getTextOfLatestToast());
			assertEquals("1", saved("CRACK_STATUS"));
			assertEquals("500", saved("SCORE"));

			save("CRACK_TIME", ago(delay * 1000L + 1000));
			basement.pause().resume();
			egg.performClick();
			assertEquals("2", saved("CRACK_STATUS"));
			assertEquals(Integer.toString(500 + award), saved("SCORE"));

			// At status 3 after its wait of three delays it hatches: the trophy's bit and award.
			save("CRACK_STATUS", "3", "CRACK_TIME", ago(3 * delay * 1000L + 1000));
			basement.pause().resume();
			egg.performClick();
			assertEquals(Long.toString(1 + trophy.getId()), saved("TROPHY_STATUS"));
			assertEquals(Integer.toString(500 + award + trophy.getAward()), saved("SCORE"));
			assertEquals(Integer.toString(500 + award + trophy.getAward()), saved("XP"));
			for (String key : new String[] {"CRACK_STATUS", "CRACK_TROPHY_ID", "CRACK_LOCATION_ID", "CRACK_TIME"})
				assertEquals(key, "0", saved(key));
			assertEquals(View.GONE, egg.getVisibility());
		}
	}
}
