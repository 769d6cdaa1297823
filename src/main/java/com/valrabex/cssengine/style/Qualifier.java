package com.valrabex.cssengine.style;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * One rule of a style sheet: a selector and the style it qualifies views for. The selector is an
 * element name, ".class", "#id", "*", or a compound of them such as "label.title#name". A view
 * matches when its selectors (element name, ".class" and "#id" entries) include every part.
 */
public class Qualifier {
	private final String selector;
	private final List<String> parts;
	private final int specificity;
	private final CSSStyle style;

	/**
	 * Throws IllegalArgumentException for a selector that is not of the form above (descendant
	 * and other combinators, attribute selectors and pseudo-classes are not supported).
	 */
	public Qualifier(String selector, CSSStyle style) {
		this.selector = selector.trim();
		this.style = style;
		this.parts = parseSelector(this.selector);
		int ids = 0, classes = 0, elements = 0;
		for (String part : parts) {
			if (part.startsWith("#")) {
				ids++;
			} else if (part.startsWith(".")) {
				classes++;
			} else {
				elements++;
			}
		}
		// id > class > element, as CSS counts them.
		specificity = ids * 10000 + classes * 100 + elements;
	}

	private static List<String> parseSelector(String selector) {
		if (selector.isEmpty()) {
			throw new IllegalArgumentException("Empty selector");
		}
		ArrayList<String> out = new ArrayList<>();
		int start = 0;
		for (int i = 0; i <= selector.length(); i++) {
			char c = i < selector.length() ? selector.charAt(i) : '.';
			boolean boundary = i == selector.length() || ((c == '.' || c == '#') && i > start);
			if (i < selector.length() && !(Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == '.' || c == '#' || c == '*')) {
				throw new IllegalArgumentException("Unsupported selector: " + selector);
			}
			if (boundary) {
				String part = selector.substring(start, i);
				if (part.equals(".") || part.equals("#") || (part.contains("*") && !part.equals("*"))) {
					throw new IllegalArgumentException("Unsupported selector: " + selector);
				}
				if (!part.equals("*")) {
					out.add(part);
				}
				start = i;
			}
		}
		return Collections.unmodifiableList(out);
	}

	public String getSelector() {
		return selector;
	}

	public CSSStyle getStyle() {
		return style;
	}

	public int getSpecificity() {
		return specificity;
	}

	public boolean matches(Collection<String> viewSelectors) {
		return viewSelectors.containsAll(parts);
	}

	@Override
	public String toString() {
		return selector + " " + style;
	}
}
