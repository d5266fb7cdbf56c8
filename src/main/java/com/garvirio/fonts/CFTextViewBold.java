/*
 * An AppCompatTextView that swaps in a bold font loaded from the app's assets during construction,
 * so layouts only need to name this class to get the bold face.
 */
package com.garvirio.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CFTextViewBold extends AppCompatTextView {
	private Context context;

	public CFTextViewBold(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		applyFont();
	}

	public CFTextViewBold(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		applyFont();
	}

	public CFTextViewBold(Context context) {
		super(context);
		this.context = context;
		applyFont();
	}

	/**
	 * Runs at the end of every constructor, after the superclass has applied XML styling, so this
	 * typeface replaces any font set there.
	 */
	private void applyFont() {
		if(!isInEditMode()) // Only for run-time (not in IDE visual editor mode)
		{
			Typeface myTypeface = Typeface.createFromAsset(context.getAssets(),
					"fonts/MyriadPro-Bold.otf");
			setTypeface(myTypeface);
		}
	}
}
