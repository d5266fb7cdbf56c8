package com.garvirio.linkify;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Span that hands its stored value to onValueClick and draws in a fixed colour without an
 * underline.
 */
public abstract class ClickableValueSpan extends ClickableSpan {

    private int color;
    private String value;

    public ClickableValueSpan(int color, String value) {
        this.color = color;
        this.value = value;
        // Any colour int is kept, including the negative ones whose alpha is 0x80 or more (e.g.
        // 0xFF000000). Only 0, the colour of a linkifier that was given none, becomes blue.
        if (this.color == 0) {
            this.color = Color.BLUE;
        }
    }

    @Override
    public void onClick(View widget) {
        onValueClick(value);
    }

    public abstract void onValueClick(String value);

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
