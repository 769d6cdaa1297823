package com.valrabex.cssengine.attribute;

import android.view.View;

import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.dimension.CSSMeasureParams;
import com.valrabex.cssengine.style.CSSStyle;

/**
 * background-repeat: how an image background covers its view. "repeat" (the default) tiles it
 * both ways, "repeat-x" and "repeat-y" one way, "no-repeat" draws it once, "fill" stretches it.
 * It sets the mode on the style's CSSBackground, so the engine applies it before the background.
 */
public class CSSBackgroundRepeat implements ICSSAttribute {

	public enum TileMode {
		Repeat("repeat"),
		RepeatX("repeat-x"),
		RepeatY("repeat-y"),
		NoRepeat("no-repeat"),
		Fill("fill");

		private final String cssName;

		TileMode(String cssName) {
			this.cssName = cssName;
		}

		/**
		 * The mode for a CSS value, or null for an unknown one.
		 */
		public static TileMode fromCssName(String name) {
			for (TileMode mode : values()) {
				if (mode.cssName.equals(name)) {
					return mode;
				}
			}
			return null;
		}
	}

	private TileMode tileMode = CSSBackground.TILE_MODE_DEFAULT_VALUE;

	/**
	 * An unknown value keeps the current mode.
	 */
	@Override
	public void setupValue(String value) {
		TileMode mode = TileMode.fromCssName(value == null ? null : value.trim());
		if (mode != null) {
			tileMode = mode;
		}
	}

	@Override
	public String getValue() {
		return tileMode.cssName;
	}

	public TileMode getTileMode() {
		return tileMode;
	}

	@Override
	public void applyTo(CSSStyle style, View view) {
		CSSBackground background = style.getAttribute(CSSBackground.class);
		if (background != null) {
			background.repeat(tileMode);
		}
	}

	@Override
	public void adjustMeasure(View view, CSSMeasureParams measureParams) {
	}

	@Override
	public void adjustLayout(View view, CSSStyle style) {
	}

	@Override
	public CSSBackgroundRepeat clone() {
		CSSBackgroundRepeat repeat = new CSSBackgroundRepeat();
		repeat.tileMode = tileMode;
		return repeat;
	}

	@Override
	public void override(ICSSAttribute attribute) {
		if (attribute instanceof CSSBackgroundRepeat) {
			((CSSBackgroundRepeat) attribute).tileMode = tileMode;
		}
	}
}
