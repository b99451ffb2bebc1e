/*
 * Loads three fonts from the app's assets on first request and caches each one in a static field.
 * Later calls return the cached Typeface and do not use the passed context.
 */
package com.dorsaza.util;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceHelper {
	private static Typeface typefaceHelveticaNeueThin;
	private static Typeface typefaceHelveticaNeueStd;
	private static Typeface typefaceHelveticaNeueMedium;

	public static Typeface getTypefaceHelveticaNeueThin(Context context) {
		if (typefaceHelveticaNeueThin == null) {
			// Only the context from the first call is used. The font file must exist at this path
			// under assets.
			typefaceHelveticaNeueThin = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeue-Thin.otf");
		}

		return typefaceHelveticaNeueThin;
	}

	public static Typeface getTypefaceHelveticaNeueStd(Context context) {
		if (typefaceHelveticaNeueStd == null) {
			typefaceHelveticaNeueStd = Typeface.createFromAsset(context.getAssets(),
					"fonts/HelveticaNeueltstd-lt.otf");
		}

		return typefaceHelveticaNeueStd;
	}

	public static Typeface getTypefaceHelveticaNeueMedium(Context context) {
		if (typefaceHelveticaNeueMedium == null) {
			typefaceHelveticaNeueMedium = Typeface
					.createFromAsset(context.getAssets(), "fonts/HelveticaNeue-Medium.ttf");
		}

		return typefaceHelveticaNeueMedium;
	}
}
