package com.valrabex.cssengine;

import android.view.View;

import com.valrabex.cssengine.dimension.CSSMeasureParams;
import com.valrabex.cssengine.style.CSSStyle;

/**
 * One CSS property. The parser makes one per declaration (by property name, through CSSEngine)
 * and hands it the declared value; the engine applies the attributes of each view's computed
 * style to that view.
 */
public interface ICSSAttribute {

	/**
	 * Receives the declared value, e.g. "#ff0000" for "color: #ff0000".
	 */
	void setupValue(String value);

	String getValue();

	/**
	 * Applies the property to the view. style is the view's whole computed style.
	 */
	void applyTo(CSSStyle style, View view);

	/**
	 * May change the view's layout width and height, given in measureParams, after applyTo.
	 */
	void adjustMeasure(View view, CSSMeasureParams measureParams);

	/**
	 * Called last, once every attribute of the style has been applied and measured.
	 */
	void adjustLayout(View view, CSSStyle style);

	ICSSAttribute clone();

	/**
	 * Merges this attribute's settings with the given attribute of the same kind.
	 */
	void override(ICSSAttribute attribute);
}
