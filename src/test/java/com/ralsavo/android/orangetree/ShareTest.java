package com.ralsavo.android.orangetree;

import static com.ralsavo.android.orangetree.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Test
	public void shareSendsTheScreenshotThroughTheProvider() throws Exception {
		try (ImageServer server = new ImageServer()) {
			saveCharacter(100);
			Room room = Robolectric.buildActivity(Room.class).setup().get();
			// setup() lays the scene out (320 x 213 here); the screenshot takes its size.
			assertTrue(room.findViewById(R.id.locationView1).getWidth() > 0);
			room.imgViewShare.performClick();

			Intent chooser = shadowOf(app()).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
			String name = uri.getLastPathSegment();
			assertTrue(name, name.matches("OTREE_Bedroom_\\d{4}-\\d\\d-\\d\\d_\\d\\d:\\d\\d:\\d\\d\\.png"));
			assertEquals("content://com.ralsavo.android.orangetree.media/img/" + name, uri.toString());

			// The PNG in the cache dir is what the provider serves for that URI.
			byte[] png = Files.readAllBytes(new File(app().getCacheDir(), name).toPath());
			assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
			// Left open: closing it needs java.io opened to Robolectric on Java 17.
			assertArrayEquals(png, app().getContentResolver().openInputStream(uri).readAllBytes());
		}
	}
}
