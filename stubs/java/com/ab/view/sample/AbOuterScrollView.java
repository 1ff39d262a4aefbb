// Replacement of the com.ab framework written for this app from its callers.
package com.ab.view.sample;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** The fixed-width vertical scroll view that wraps whole screens in the layouts. */
public class AbOuterScrollView extends ScrollView {

	public AbOuterScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
