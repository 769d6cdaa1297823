package co.midalor.xmlscene.attr.dimention;

import android.content.Context;
import android.view.ViewGroup;

/**
 * A width or height. Negative values are the layout constants: -1 fills the parent
 * (MATCH_PARENT), -2 wraps the content (WRAP_CONTENT); other values are design units.
 */
public class PSizeDimension extends PDimension {

	public PSizeDimension(DimensionType type, float value) {
		super(type, value);
	}

	public boolean isMatchParent() {
		return value == ViewGroup.LayoutParams.MATCH_PARENT;
	}

	public boolean isWrapContent() {
		return value == ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	/**
	 * A layout constant passes through unchanged; design units are scaled to pixels.
	 */
	@Override
	public int toPixels(Context context) {
		if (value < 0) {
			return (int) value;
		}
		return super.toPixels(context);
	}
}
