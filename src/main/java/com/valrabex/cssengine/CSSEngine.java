package com.valrabex.cssengine;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.valrabex.cssengine.attribute.CSSBackground;
import com.valrabex.cssengine.attribute.CSSBackgroundRepeat;
import com.valrabex.cssengine.attribute.CSSFontFamily;
import com.valrabex.cssengine.attribute.CSSFontSize;
import com.valrabex.cssengine.attribute.CSSFontStyle;
import com.valrabex.cssengine.attribute.CSSTextAlign;
import com.valrabex.cssengine.attribute.CssColor;
import com.valrabex.cssengine.style.CSSStyle;
import com.valrabex.cssengine.style.Qualifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Styles view hierarchies with the rules of the style sheets loaded into it. A view's selectors
 * are the space-separated entries ("label .title #name") of the String tag kept under the
 * "xmlscene_view_css_id" string resource id of the host app. Its computed style starts from its
 * parent's inheritable attributes; then the rules matching it are merged in from the least to
 * the most specific (id over class over element), a later rule winning among equals.
 *
 * Properties map to attribute classes (addAttribute); the built-in ones are background-repeat,
 * background, background-color, background-image, color, font-family, font-size, font-style,
 * font-weight and text-align. Attributes are applied in the order their classes were first
 * added.
 */
public class CSSEngine {
	private static final String TAG = "CSSEngine";
	private static final String SELECTORS_TAG_KEY_NAME = "xmlscene_view_css_id";

	/**
	 * Design units on the shorter screen side, which lengths such as font-size are given in.
	 */
	public static int fixedScaleHeight = 320;
	/**
	 * Extra factor for text sizes.
	 */
	public static float textScaleHeight = 1;

	private static final CSSAssetsContextDefaultWrapper assetsContext = new CSSAssetsContextDefaultWrapper();
	private static final HashMap<String, Class<? extends ICSSAttribute>> attributeClasses = new HashMap<>();
	private static final List<Class<? extends ICSSAttribute>> attributeOrder = new ArrayList<>();
	private static int selectorsTagKey;

	static {
		addAttribute("background-repeat", CSSBackgroundRepeat.class);
		addAttribute("background", CSSBackground.class);
		addAttribute("background-color", CSSBackground.class);
		addAttribute("background-image", CSSBackground.class);
		addAttribute("color", CssColor.class);
		addAttribute("font-family", CSSFontFamily.class);
		addAttribute("font-size", CSSFontSize.class);
		addAttribute("font-style", CSSFontStyle.class);
		addAttribute("font-weight", CSSFontStyle.class);
		addAttribute("text-align", CSSTextAlign.class);
	}

	private final List<Qualifier> qualifiers = new ArrayList<>();
	private final HashSet<String> loadedFiles = new HashSet<>();

	/**
	 * The context style sheets, images and fonts come from; the app's own assets fill in what it
	 * does not find.
	 */
	public static void setAssetsContext(CSSAssetsContext context) {
		assetsContext.setAssetsContext(context);
	}

	public static CSSAssetsContext assetsContext() {
		return assetsContext;
	}

	/**
	 * Makes the property name (lower case) map to the attribute class, replacing an earlier one.
	 * The class needs a no-argument constructor.
	 */
	public static synchronized void addAttribute(String propertyName, Class<? extends ICSSAttribute> attributeClass) {
		attributeClasses.put(propertyName, attributeClass);
		if (!attributeOrder.contains(attributeClass)) {
			attributeOrder.add(attributeClass);
		}
	}

	/**
	 * A new attribute for the property, given the value, or null for an unknown property.
	 */
	public static ICSSAttribute createAttribute(String propertyName, String value) {
		Class<? extends ICSSAttribute> attributeClass;
		synchronized (CSSEngine.class) {
			attributeClass = attributeClasses.get(propertyName);
		}
		if (attributeClass == null) {
			return null;
		}
		try {
			ICSSAttribute attribute = attributeClass.getDeclaredConstructor().newInstance();
			attribute.setupValue(value);
			return attribute;
		} catch (ReflectiveOperationException e) {
			Log.e(TAG, "Cannot create attribute for " + propertyName, e);
			return null;
		}
	}

	/**
	 * Place of the class in the apply order; classes never added come last.
	 */
	public static synchronized int getAttributeOrder(Class<? extends ICSSAttribute> attributeClass) {
		int index = attributeOrder.indexOf(attributeClass);
		return index < 0 ? Integer.MAX_VALUE / 2 : index;
	}

	public CSSEngine() {
	}

	/**
	 * Adds the rules of the style sheet the assets context finds under fileName, after those
	 * loaded before. A sheet already loaded is not added again.
	 *
	 * @throws NoSuchElementException when no style sheet is found
	 */
	public void loadFromAssetsContext(Context context, String fileName) {
		if (loadedFiles.contains(fileName)) {
			return;
		}
		Collection<Qualifier> sheet = assetsContext.getCss(context, fileName);
		if (sheet == null) {
			throw new NoSuchElementException("CSS file not found: " + fileName);
		}
		qualifiers.addAll(sheet);
		loadedFiles.add(fileName);
	}

	/**
	 * The rules loaded so far, in load order.
	 */
	public List<Qualifier> getQualifiers() {
		return Collections.unmodifiableList(qualifiers);
	}

	/**
	 * Styles the view and everything below it. Inheritable attributes reach it from the rules of
	 * its ancestors too.
	 */
	public void applyToHierarchy(View root) {
		if (root == null) {
			return;
		}
		int key = getSelectorsTagKey(root.getContext());

		ArrayList<View> ancestors = new ArrayList<>();
		for (ViewParent p = root.getParent(); p instanceof View; p = p.getParent()) {
			ancestors.add(0, (View) p);
		}
		CSSStyle inherited = null;
		for (View ancestor : ancestors) {
			inherited = computeStyle(ancestor, inherited, key);
		}
		applyToHierarchy(root, inherited, key);
	}

	private void applyToHierarchy(View view, CSSStyle parentStyle, int key) {
		CSSStyle style = computeStyle(view, parentStyle, key);
		if (!style.isEmpty()) {
			style.applyTo(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				applyToHierarchy(group.getChildAt(i), style, key);
			}
		}
	}

	/**
	 * The view's computed style: the parent's inheritable attributes, then the matching rules
	 * by rising specificity (a stable sort keeps load order among equals).
	 */
	private CSSStyle computeStyle(View view, CSSStyle parentStyle, int key) {
		CSSStyle style = parentStyle == null ? new CSSStyle() : parentStyle.inheritableStyle();
		Collection<String> selectors = getSelectors(view, key);
		ArrayList<Qualifier> matching = new ArrayList<>();
		for (Qualifier qualifier : qualifiers) {
			if (qualifier.matches(selectors)) {
				matching.add(qualifier);
			}
		}
		Collections.sort(matching, (l, r) -> l.getSpecificity() - r.getSpecificity());
		for (Qualifier qualifier : matching) {
			style.merge(qualifier.getStyle());
		}
		return style;
	}

	private static Collection<String> getSelectors(View view, int key) {
		Object tag = key == 0 ? null : view.getTag(key);
		if (!(tag instanceof String) || ((String) tag).trim().isEmpty()) {
			return Collections.emptySet();
		}
		return new HashSet<>(Arrays.asList(((String) tag).trim().split("\\s+")));
	}

	/**
	 * Resolves the tag key once from the host app's resources; 0 (no such resource) leaves every
	 * view without selectors.
	 */
	private static synchronized int getSelectorsTagKey(Context context) {
		if (selectorsTagKey == 0) {
			selectorsTagKey = context.getResources().getIdentifier(SELECTORS_TAG_KEY_NAME, "string", context.getPackageName());
			if (selectorsTagKey == 0) {
				Log.w(TAG, "No string resource " + SELECTORS_TAG_KEY_NAME + ": views have no CSS selectors");
			}
		}
		return selectorsTagKey;
	}
}
