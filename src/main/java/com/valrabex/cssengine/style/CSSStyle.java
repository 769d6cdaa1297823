package com.valrabex.cssengine.style;

import android.view.View;
import android.view.ViewGroup;

import com.valrabex.cssengine.CSSEngine;
import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.attribute.ICSSInheritableAttribute;
import com.valrabex.cssengine.dimension.CSSMeasureParams;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A set of CSS attributes, at most one of each attribute class: a later one of the same class
 * overrides the earlier in place (ICSSAttribute.override), so "background" and
 * "background-color", both CSSBackground, share one place and what the later one leaves unset
 * keeps the earlier value. Used both for a rule's declarations and for a view's computed style.
 */
public class CSSStyle {
	private final LinkedHashMap<Class<? extends ICSSAttribute>, ICSSAttribute> attributes = new LinkedHashMap<>();

	public void putAttribute(ICSSAttribute attribute) {
		ICSSAttribute earlier = attributes.putIfAbsent(attribute.getClass(), attribute);
		if (earlier != null) {
			attribute.override(earlier);
		}
	}

	@SuppressWarnings("unchecked")
	public <A extends ICSSAttribute> A getAttribute(Class<A> attributeClass) {
		return (A) attributes.get(attributeClass);
	}

	public Collection<ICSSAttribute> getAttributes() {
		return attributes.values();
	}

	public boolean isEmpty() {
		return attributes.isEmpty();
	}

	/**
	 * Puts copies of all of other's attributes into this style, overriding those of the same
	 * class; other's own attributes are left unchanged.
	 */
	public void merge(CSSStyle other) {
		for (ICSSAttribute attribute : other.attributes.values()) {
			putAttribute(attribute.clone());
		}
	}

	/**
	 * A new style holding copies of this style's inheritable attributes: what a child starts
	 * from.
	 */
	public CSSStyle inheritableStyle() {
		CSSStyle style = new CSSStyle();
		for (ICSSAttribute attribute : attributes.values()) {
			if (attribute instanceof ICSSInheritableAttribute) {
				style.putAttribute(attribute.clone());
			}
		}
		return style;
	}

	/**
	 * Applies the attributes in the order CSSEngine registered their classes, then lets them
	 * adjust the view's layout width and height and, last, its layout.
	 */
	public void applyTo(View view) {
		List<ICSSAttribute> ordered = new ArrayList<>(attributes.values());
		Collections.sort(ordered, (l, r) -> CSSEngine.getAttributeOrder(l.getClass()) - CSSEngine.getAttributeOrder(r.getClass()));
		for (ICSSAttribute attribute : ordered) {
			attribute.applyTo(this, view);
		}

		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		if (layoutParams != null) {
			CSSMeasureParams measureParams = new CSSMeasureParams(layoutParams.width, layoutParams.height);
			for (ICSSAttribute attribute : ordered) {
				attribute.adjustMeasure(view, measureParams);
			}
			if (measureParams.width != layoutParams.width || measureParams.height != layoutParams.height) {
				layoutParams.width = measureParams.width;
				layoutParams.height = measureParams.height;
				view.setLayoutParams(layoutParams);
			}
		}

		for (ICSSAttribute attribute : ordered) {
			attribute.adjustLayout(view, this);
		}
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("{");
		for (ICSSAttribute attribute : attributes.values()) {
			b.append(' ').append(attribute.getClass().getSimpleName()).append('=').append(attribute.getValue()).append(';');
		}
		return b.append(" }").toString();
	}
}
