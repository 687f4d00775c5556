// Stand-in for the PDF viewer library's PDFView (a renderer): it opens the named asset and
// draws the file's name instead of rendering its pages.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class PDFView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mShownName;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(16 * getResources().getDisplayMetrics().density);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    public class Configurator {
        private final String mAssetName;

        private Configurator(String assetName) {
            mAssetName = assetName;
        }

        /** Opens the asset; a missing one is logged and leaves the view empty. */
        public void load() {
            try (InputStream in = getContext().getAssets().open(mAssetName)) {
                mShownName = mAssetName;
            } catch (IOException e) {
                Log.e("PDFView", "Cannot open asset " + mAssetName, e);
                mShownName = null;
            }
            setContentDescription(mShownName);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShownName != null) {
            canvas.drawText(mShownName, getPaddingLeft(), getPaddingTop() - mPaint.ascent(), mPaint);
        }
    }
}
