package com.valrabex.cssengine.attribute;

import android.util.Log;
import android.view.View;

import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.dimension.CSSMeasureParams;
import com.valrabex.cssengine.style.CSSStyle;

import java.util.Locale;

/**
 * A CSS length: a number with an optional unit. Plain numbers and "px" are absolute, "%" is a
 * share of a base length and "em" a multiple of it (the base is given by the user of the value,
 * e.g. the system text size for font-size). On its own it sets nothing on a view.
 */
public class CSSDimension implements ICSSAttribute {
	private static final String TAG = "CSSDimension";

	public enum Unit {
		PX(""),
		PERCENT("%"),
		EM("em");

		private final String suffix;

		Unit(String suffix) {
			this.suffix = suffix;
		}
	}

	/**
	 * The number and its unit.
	 */
	public static class UnitValue implements Cloneable {
		public float value;
		public Unit unit;

		public UnitValue(float value, Unit unit) {
			this.value = value;
			this.unit = unit;
		}

		/**
		 * The length for the given base: 120% of 14 is 16.8, 2em of 14 is 28, 10 (or 10px) is 10.
		 */
		public float calcValue(float base) {
			switch (unit) {
				case PERCENT:
					return base * value / 100f;
				case EM:
					return base * value;
				default:
					return value;
			}
		}

		@Override
		public UnitValue clone() {
			return new UnitValue(value, unit);
		}

		@Override
		public String toString() {
			return value + unit.suffix;
		}
	}

	protected UnitValue unitValue = new UnitValue(0, Unit.PX);

	public CSSDimension() {
	}

	public CSSDimension(float value, Unit unit) {
		unitValue = new UnitValue(value, unit);
	}

	public float calcValue(float base) {
		return unitValue.calcValue(base);
	}

	/**
	 * Takes "12", "12px", "50%" or "1.5em". A value it cannot read is logged and leaves the
	 * dimension as it was.
	 */
	@Override
	public void setupValue(String value) {
		if (value == null) {
			return;
		}
		String s = value.trim().toLowerCase(Locale.US);
		Unit unit = Unit.PX;
		if (s.endsWith("%")) {
			unit = Unit.PERCENT;
			s = s.substring(0, s.length() - 1);
		} else if (s.endsWith("em")) {
			unit = Unit.EM;
			s = s.substring(0, s.length() - 2);
		} else if (s.endsWith("px")) {
			s = s.substring(0, s.length() - 2);
		}
		try {
			unitValue = new UnitValue(Float.parseFloat(s.trim()), unit);
		} catch (NumberFormatException e) {
			Log.w(TAG, "Bad length: " + value);
		}
	}

	@Override
	public String getValue() {
		return unitValue.toString();
	}

	@Override
	public void applyTo(CSSStyle style, View view) {
	}

	@Override
	public void adjustMeasure(View view, CSSMeasureParams measureParams) {
	}

	@Override
	public void adjustLayout(View view, CSSStyle style) {
	}

	@Override
	public CSSDimension clone() {
		CSSDimension dimension = new CSSDimension();
		dimension.unitValue = unitValue.clone();
		return dimension;
	}

	/**
	 * Copies this length onto the given dimension.
	 */
	@Override
	public void override(ICSSAttribute attribute) {
		if (attribute instanceof CSSDimension) {
			((CSSDimension) attribute).unitValue = unitValue.clone();
		}
	}

	@Override
	public String toString() {
		return getValue();
	}
}
