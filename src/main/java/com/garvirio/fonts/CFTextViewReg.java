/*
 * A TextView that sets a regular-weight font from the app's assets during construction; it uses
 * the same asset as the regular EditText in this package.
 */
package com.garvirio.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CFTextViewReg extends TextView {
	private Context context;

	public CFTextViewReg(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		applyFont();
	}

	public CFTextViewReg(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		applyFont();
	}

	public CFTextViewReg(Context context) {
		super(context);
		this.context = context;
		applyFont();
	}

	/**
	 * Runs after the superclass has applied XML attributes, so this font replaces any typeface
	 * given there; each instance loads the asset again.
	 */
	private void applyFont() {
		if(!isInEditMode()) // Only for run-time (not in IDE visual editor mode)
		{
			Typeface myTypeface = Typeface.createFromAsset(context.getAssets(),
					"fonts/ProximaNova-Regular.otf");
			setTypeface(myTypeface);
		}
	}
}
