/*
 * Draws the image through a matrix made of two parts. fitMatrix centres the drawable and scales it
 * into the view, and zoomMatrix holds the pinch zoom on top of that. fitImage rebuilds the fit and
 * clears the zoom whenever the drawable or the view size changes. The scale detector updates
 * zoomMatrix, and applyMatrix combines the two parts into the image matrix.
 */
package com.garvirio.libclass;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that fits its image to the view and lets the user pinch to zoom it, between the
 * fitted size and maxZoom times that size, around the pinch's focus.
 */
public class TouchImageView extends AppCompatImageView {

    private final Matrix fitMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    /**
     * Current zoom relative to the fitted size; 1 means fitted.
     */
    private float zoom = 1f;
    /**
     * Read on every pinch step, so a new value from setMaxZoom applies from the next step.
     */
    private float maxZoom = 3f;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // With the MATRIX scale type the view draws using setImageMatrix instead of its own
        // scaling.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        fitImage();
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the scale detector and is consumed. A one-finger drag moves nothing.
        scaleDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Centres the image at the largest size that fits the view and drops any zoom. The super
     * constructor may set an image before the fields exist, hence the null check.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (fitMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) return;
        // For example, a 1000×500 image in a 500×500 view is scaled by 0.5 to 500×250 and moved
        // down by 125 to centre it.
        fitMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        zoom = 1f;
        zoomMatrix.reset();
        applyMatrix();
    }

    private void applyMatrix() {
        // Works on a copy so fitMatrix itself stays unchanged. postConcat applies the zoom after
        // the fit, in view coordinates, which is why the pinch focus can be used as it is.
        Matrix matrix = new Matrix(fitMatrix);
        matrix.postConcat(zoomMatrix);
        setImageMatrix(matrix);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // For example, zoom 2 with a scale factor of 1.8 gives 3.6, which is clamped to 3
            // under the default maxZoom. factor then becomes 1.5.
            float newZoom = Math.max(1f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
            float factor = newZoom / zoom;
            zoom = newZoom;
            // At 1 the matrix is reset rather than scaled. The image then returns exactly to the
            // fitted position, dropping any shift left by scaling around different focus points.
            if (zoom == 1f) zoomMatrix.reset();
            else zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            applyMatrix();
            return true;
        }
    }
}
