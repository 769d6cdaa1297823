package co.midalor.xmlscene.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.xmlscene.constants.XMLSceneGlobalConstants;

/**
 * Helpers for built scenes: design-unit scaling and lookup of views by XML id.
 */
public class XMLSceneUtils {

	/**
	 * Design units on the shorter screen side (320 on phones, 768 on tablets, as the assets
	 * context sets it).
	 */
	public static int fixedScaleHeight = 320;
	/**
	 * Factor for text sizes on this device class, set beside fixedScaleHeight by the assets
	 * context.
	 */
	public static float textScaleHeight = 1;

	/**
	 * Design units to pixels. Example: 160 units on a 720-pixel short side with fixedScaleHeight
	 * 320 gives 360 pixels.
	 */
	public static float scaleValue(Context context, float value) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
		return value * shortSide / fixedScaleHeight;
	}

	/**
	 * The first view, depth-first from root (root included), whose XML id is xmlId; null if none.
	 */
	public static View findXMLViewById(View root, String xmlId) {
		if (root == null || TextUtils.isEmpty(xmlId)) {
			return null;
		}
		if (xmlId.equals(getXMLId(root))) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findXMLViewById(group.getChildAt(i), xmlId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static String getXMLId(View view) {
		Object tag = view.getTag(XMLSceneGlobalConstants.XML_SCENE_VIEW_ID_TAG_KEY);
		return tag instanceof String ? (String) tag : null;
	}

	public static void setXMLId(View view, String xmlId) {
		view.setTag(XMLSceneGlobalConstants.XML_SCENE_VIEW_ID_TAG_KEY, xmlId);
	}

	/**
	 * Parses a "{a,b}" pair as written for size and position; spaces are allowed. Throws
	 * NumberFormatException on anything else.
	 */
	public static float[] parsePair(String value) {
		String s = value.trim();
		if (s.startsWith("{") && s.endsWith("}")) {
			s = s.substring(1, s.length() - 1);
		}
		String[] parts = s.split(",");
		if (parts.length != 2) {
			throw new NumberFormatException("Expected {a,b}: " + value);
		}
		return new float[] { Float.parseFloat(parts[0].trim()), Float.parseFloat(parts[1].trim()) };
	}
}
