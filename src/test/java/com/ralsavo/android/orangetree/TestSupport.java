package com.ralsavo.android.orangetree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** What the tests share: the saved game, the host's part of starting screens, a local image server. */
final class TestSupport {

	private TestSupport() {}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return app().getSharedPreferences(MyApp.getConstants().PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Saves key, value pairs as the app saves them: strings. */
	static void save(String... keyValues) {
		SharedPreferences.Editor editor = prefs().edit();
		for (int i = 0; i < keyValues.length; i += 2) editor.putString(keyValues[i], keyValues[i + 1]);
		editor.commit();
	}

	/** A character (Judith, id 1) with the given score and xp. */
	static void saveCharacter(int score) {
		save("CHAR_ID", "1", "SCORE", Integer.toString(score), "XP", Integer.toString(score));
	}

	static String saved(String key) {
		return prefs().getString(key, null);
	}

	/** The class name of the next screen started, or null. */
	static String nextStarted() {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** Does the host's part: builds the next screen started. */
	@SuppressWarnings("unchecked")
	static Activity openNextStarted() throws Exception {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper until the condition holds, for at most five seconds. */
	static boolean await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			if (condition.getAsBoolean()) return true;
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return false;
	}

	/** Serves a small PNG at every path on 127.0.0.1 and points the location images at it. */
	static final class ImageServer implements AutoCloseable {
		final List<String> paths = new CopyOnWriteArrayList<>();
		private final HttpServer server;

		ImageServer() throws Exception {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
			byte[] body = png.toByteArray();
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				paths.add(exchange.getRequestURI().getPath());
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			});
			server.start();
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			MyApp.getConstants().PRFX_ROOM_BCK = base + "/room";
			MyApp.getConstants().PRFX_BASEMENT_BCK = base + "/basement";
			MyApp.getConstants().PRFX_DECK_BCK = base + "/deck";
		}

		@Override
		public void close() {
			server.stop(0);
		}
	}
}
