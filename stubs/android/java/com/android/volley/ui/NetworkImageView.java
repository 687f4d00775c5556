// Stand-in for the Volley library's NetworkImageView: only the members the app calls.
package com.android.volley.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

/** An ImageView that shows its default image until the image at its URL has loaded. */
public class NetworkImageView extends ImageView {
    private int mDefaultImageId;
    private String mUrl;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultImageResId(int defaultImage) {
        mDefaultImageId = defaultImage;
    }

    public void setImageUrl(final String url, ImageLoader imageLoader) {
        mUrl = url;
        if (mDefaultImageId != 0) {
            setImageResource(mDefaultImageId);
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A reply for a URL that has since been replaced (a recycled list row) is dropped.
        imageLoader.get(url, bitmap -> {
            if (url.equals(mUrl)) {
                setImageBitmap(bitmap);
            }
        }, error -> { });
    }
}
