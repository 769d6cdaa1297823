package com.valrabex.cssengine.dimension;

/**
 * The layout width and height of a view (pixels, or the ViewGroup.LayoutParams constants), as
 * attributes may adjust them in adjustMeasure.
 */
public class CSSMeasureParams {
	public int width;
	public int height;

	public CSSMeasureParams(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
