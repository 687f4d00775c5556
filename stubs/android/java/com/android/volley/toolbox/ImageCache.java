// Stand-in for the Volley library's ImageCache: only the members the app calls.
package com.android.volley.toolbox;

import android.graphics.Bitmap;

/** Memory cache of decoded images, keyed by URL. */
public interface ImageCache {
    Bitmap getBitmap(String url);

    void putBitmap(String url, Bitmap bitmap);

    void invalidateBitmap(String url);

    void clear();
}
