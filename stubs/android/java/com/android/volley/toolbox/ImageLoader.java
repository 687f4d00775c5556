// Stand-in for the Volley library's ImageLoader: only the members the app calls.
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.ParseError;

import java.io.IOException;

/** Fetches images through a queue, decodes them and keeps them in the given cache. */
public class ImageLoader {
    private final RequestQueue mQueue;
    private final ImageCache mCache;

    public ImageLoader(RequestQueue queue, ImageCache cache) {
        mQueue = queue;
        mCache = cache;
    }

    /** Calls the listener with the cached bitmap at once, or on the main thread once fetched. */
    public void get(final String url, final Response.Listener<Bitmap> listener,
                    Response.ErrorListener errorListener) {
        Bitmap cached = mCache.getBitmap(url);
        if (cached != null) {
            listener.onResponse(cached);
            return;
        }
        mQueue.add(new Request<Bitmap>(Request.Method.GET, url, errorListener) {
            @Override
            protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(response.data, 0, response.data.length);
                return bitmap != null ? Response.success(bitmap)
                        : Response.<Bitmap>error(new ParseError(new IOException("Not an image: " + url)));
            }

            @Override
            protected void deliverResponse(Bitmap bitmap) {
                mCache.putBitmap(url, bitmap);
                listener.onResponse(bitmap);
            }
        });
    }
}
