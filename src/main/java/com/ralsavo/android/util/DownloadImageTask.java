/*
 * Each execute call queues its own download on one pool shared by all tasks, then posts the result
 * back through a main-looper Handler. download opens an HTTP connection, decodes its stream with
 * BitmapFactory and logs any exception, returning null. The connection is disconnected on every
 * path.
 */
package com.ralsavo.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Downloads and decodes one image off the main thread, then hands the bitmap (or null on any
 * failure) to the callback on the main thread.
 */
public class DownloadImageTask {

    private static final String TAG = "OTREE - DownloadImage";

    /**
     * A cached pool reuses idle threads and creates new ones when all are busy, so concurrent
     * downloads do not queue behind each other.
     */
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    private final DownloadImageCallbackInterface callback;

    public DownloadImageTask(DownloadImageCallbackInterface callback) {
        this.callback = callback;
    }

    public void execute(final String url) {
        // Bound to the main looper whatever thread calls execute, so the callback never runs on a
        // pool thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            public void run() {
                final Bitmap bitmap = download(url);
                mainHandler.post(new Runnable() {
                    public void run() {
                        callback.onDownloadFinished(bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream input = connection.getInputStream();
            try {
                // null when the data is not an image
                return BitmapFactory.decodeStream(input);
            } finally {
                // Closed in finally so the stream is released even when decoding throws.
                input.close();
            }
        } catch (Exception e) {
            // Reached on any failure: a malformed URL, a non-HTTP URL failing the cast, an HTTP
            // error status making getInputStream throw, or an I/O error.
            Log.e(TAG, "Exception downloading " + url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
