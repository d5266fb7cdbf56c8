/*
 * Picasso transformation that scales landscape bitmaps to a fixed width and all others to a fixed
 * height, keeping the aspect ratio.
 */
package com.garvirio.util2;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class ResizeTransformation implements Transformation {
    int maxHeight;
    int maxWidth;

    public ResizeTransformation(int maxWidth,int maxHeight) {
        this.maxHeight = maxHeight;
        this.maxWidth=maxWidth;
    }

    @Override public Bitmap transform(Bitmap source) {
        int targetWidth, targetHeight;
        double aspectRatio;

        // Square images take the else branch. For example, 2000x1000 with a maxWidth of 800 gives
        // a ratio of 0.5 and a result of 800x400; smaller images are scaled up too.
        if (source.getWidth() > source.getHeight()) {
            targetWidth = maxWidth;
            aspectRatio = (double) source.getHeight() / source.getWidth();
            targetHeight = (int) (targetWidth * aspectRatio);
        } else {
            targetHeight = maxHeight;
            aspectRatio = (double) source.getWidth() / source.getHeight();
            targetWidth = (int) (targetHeight * aspectRatio);
        }

        Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
        // Picasso expects the input bitmap to be recycled when a different bitmap is returned.
        if (result != source) {
            // Same bitmap is returned if sizes are the same
            source.recycle();
        }
        return result;
    }

    /**
     * Picasso uses this key when caching, so different size limits must produce different keys.
     */
    @Override public String key() {
        return maxWidth + "x" + maxHeight;
    }
}
