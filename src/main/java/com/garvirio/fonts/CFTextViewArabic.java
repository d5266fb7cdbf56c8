/*
 * A TextView whose typeface is replaced by an Arabic-script font from the app's assets during
 * construction, through whichever of its three constructors runs.
 */
package com.garvirio.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CFTextViewArabic extends TextView {
	private Context context;

	public CFTextViewArabic(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		applyFont();
	}

	public CFTextViewArabic(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		applyFont();
	}

	public CFTextViewArabic(Context context) {
		super(context);
		this.context = context;
		applyFont();
	}

	/**
	 * Runs after the superclass constructor has applied the XML attributes, so this font overrides
	 * any fontFamily or typeface given there.
	 */
	private void applyFont() {
		if(!isInEditMode()) // Only for run-time (not in IDE visual editor mode)
		{
			Typeface myTypeface = Typeface.createFromAsset(context.getAssets(),
					"fonts/ge_dinar_medium.OTF");
			setTypeface(myTypeface);
		}
	}
}
