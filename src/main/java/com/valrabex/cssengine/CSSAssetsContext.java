package com.valrabex.cssengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.valrabex.cssengine.style.Qualifier;

import java.util.Collection;

/**
 * Where the engine finds style sheets, background images and fonts. Each lookup returns null
 * when it finds nothing.
 */
public interface CSSAssetsContext {

	/**
	 * The parsed rules of a style sheet.
	 */
	Collection<Qualifier> getCss(Context context, String path);

	Bitmap getImage(Context context, String path);

	/**
	 * A typeface for the font name in the given Typeface style.
	 */
	Typeface getFont(Context context, String fontPath, int style);
}
