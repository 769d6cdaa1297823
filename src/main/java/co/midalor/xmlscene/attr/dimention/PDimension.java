package co.midalor.xmlscene.attr.dimention;

import android.content.Context;

import co.midalor.xmlscene.util.XMLSceneUtils;

/**
 * A length written in a scene file, in design units: the shorter screen side counts
 * XMLSceneUtils.fixedScaleHeight units, so a scene looks the same on every screen.
 */
public abstract class PDimension {

	public enum DimensionType {
		WIDTH,
		HEIGHT
	}

	protected final DimensionType type;
	protected final float value;

	protected PDimension(DimensionType type, float value) {
		this.type = type;
		this.value = value;
	}

	public DimensionType getType() {
		return type;
	}

	public float getValue() {
		return value;
	}

	/**
	 * The value in pixels for this screen.
	 */
	public int toPixels(Context context) {
		return Math.round(XMLSceneUtils.scaleValue(context, value));
	}

	@Override
	public String toString() {
		return type + ":" + value;
	}
}
