// Replacement of the com.ab framework written for this app from its callers.
package com.ab.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ab.global.AbAppConfig;

/**
 * Layout scaling: layouts are written in pixels of the design screen (AbAppConfig.UI_WIDTH x
 * UI_HEIGHT); sizes are multiplied by the ratio of this screen to that one (the smaller of the
 * width and height ratios, so a design screen always fits).
 */
public class AbViewUtil {

	/**
	 * Scales sizes, margins, paddings and text sizes of the view and everything below it. Not
	 * idempotent: each call scales again. The rows of an AdapterView are left alone (adapters
	 * scale their own rows).
	 */
	public static void scaleContentView(ViewGroup contentView) {
		scaleView(contentView, scale(contentView.getContext()));
	}

	/** A design-pixel value in pixels of this screen. */
	public static int scaleValue(Context context, float value) {
		return round(value * scale(context));
	}

	/** Measures a view that is not attached yet, so its measured width and height can be read. */
	public static void measureView(View view) {
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int heightSpec = p.height > 0 ? View.MeasureSpec.makeMeasureSpec(p.height, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, heightSpec);
	}

	private static float scale(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float w = Math.min(dm.widthPixels, dm.heightPixels);
		float h = Math.max(dm.widthPixels, dm.heightPixels);
		return Math.min(w / AbAppConfig.UI_WIDTH, h / AbAppConfig.UI_HEIGHT);
	}

	private static int round(float value) {
		if (value == 0) {
			return 0;
		}
		int r = Math.round(value);
		return r != 0 ? r : (value > 0 ? 1 : -1);
	}

	private static void scaleView(View view, float scale) {
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p != null) {
			if (p.width > 0) {
				p.width = round(p.width * scale);
			}
			if (p.height > 0) {
				p.height = round(p.height * scale);
			}
			if (p instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) p;
				m.setMargins(round(m.leftMargin * scale), round(m.topMargin * scale),
						round(m.rightMargin * scale), round(m.bottomMargin * scale));
			}
			view.setLayoutParams(p);
		}
		view.setPadding(round(view.getPaddingLeft() * scale), round(view.getPaddingTop() * scale),
				round(view.getPaddingRight() * scale), round(view.getPaddingBottom() * scale));
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * scale);
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				scaleView(group.getChildAt(i), scale);
			}
		}
	}
}
