/*
 * Picasso transformation that redraws an image with rounded corners, inset by a margin on every
 * side. key returns a string built from both parameters, so Picasso caches differently configured
 * results apart.
 */
package com.garvirio.util2;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class RoundedBitmapTransform implements Transformation {

    private final int radius;
    private final int margin;
    private final String description;

    public RoundedBitmapTransform(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
        description = "rounded(radius=" + radius + ", margin=" + margin + ")";
    }

    @Override public Bitmap transform(Bitmap source) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The CLAMP shader paints source pixels at their own positions, so the margin crops the
        // image rather than shrinking it: a 200x100 source with margin 10 keeps the area from
        // 10,10 to 190,90, and the border stays transparent.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), radius, radius, paint);

        // Picasso requires the source to be recycled when a different bitmap is returned.
        if (source != output) {
            source.recycle();
        }

        return output;
    }

    @Override public String key() {
        return description;
    }
}
