/*
 * An EditText that replaces its typeface with a regular-weight font read from the app's assets as
 * soon as it is constructed, whichever of the three constructors the layout inflater or code
 * calls.
 */
package com.garvirio.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class CFEditTextReg extends EditText {
	private Context context;

	public CFEditTextReg(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		applyFont();
	}

	public CFEditTextReg(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		applyFont();
	}

	public CFEditTextReg(Context context) {
		super(context);
		this.context = context;
		applyFont();
	}

	/**
	 * Called last in every constructor, so the asset font replaces any typeface the superclass
	 * already set from XML attributes.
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
