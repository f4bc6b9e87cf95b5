package com.ralsavo.android.util;

import android.graphics.Bitmap;

/**
 * Receives the result of a DownloadImageTask on the main thread.
 */
public interface DownloadImageCallbackInterface {

    /**
     * The decoded image, or null when the download or the decoding failed.
     */
    void onDownloadFinished(Bitmap bitmap);
}
