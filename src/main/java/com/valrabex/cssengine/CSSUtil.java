package com.valrabex.cssengine;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Small view helpers for the attributes.
 */
public class CSSUtil {

	public static void setViewBackground(View view, Drawable drawable) {
		view.setBackground(drawable);
	}
}
