package com.valrabex.cssengine;

import android.util.Log;

import com.valrabex.cssengine.style.CSSStyle;
import com.valrabex.cssengine.style.Qualifier;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads a style sheet into its rules: "selector, selector { name: value; ... }" with comments.
 * Each selector of a comma list becomes its own Qualifier sharing the block's style. Properties
 * CSSEngine has no attribute for, unsupported selectors and at-rules (with their blocks) are
 * skipped.
 */
public class CSSParser {
	private static final String TAG = "CSSParser";

	/**
	 * Reads the stream (UTF-8) to its end; the caller closes it.
	 */
	public static List<Qualifier> parseStream(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = is.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		return parse(new String(out.toByteArray(), StandardCharsets.UTF_8));
	}

	/**
	 * The rules in the order written.
	 */
	public static List<Qualifier> parse(String css) {
		String text = stripComments(css);
		ArrayList<Qualifier> out = new ArrayList<>();
		int i = 0;
		int n = text.length();
		while (i < n) {
			while (i < n && Character.isWhitespace(text.charAt(i))) {
				i++;
			}
			if (i >= n) {
				break;
			}
			if (text.charAt(i) == '@') {
				i = skipAtRule(text, i);
				continue;
			}
			int open = text.indexOf('{', i);
			if (open < 0) {
				Log.w(TAG, "Selector without a block: " + text.substring(i).trim());
				break;
			}
			int close = text.indexOf('}', open);
			if (close < 0) {
				close = n;
			}
			CSSStyle style = parseDeclarations(text.substring(open + 1, close));
			for (String selector : text.substring(i, open).split(",")) {
				try {
					out.add(new Qualifier(selector, style));
				} catch (IllegalArgumentException e) {
					Log.w(TAG, e.getMessage());
				}
			}
			i = close + 1;
		}
		return out;
	}

	/**
	 * Declarations in order; a later one for the same attribute class overrides the earlier.
	 */
	private static CSSStyle parseDeclarations(String block) {
		CSSStyle style = new CSSStyle();
		for (String declaration : block.split(";")) {
			int colon = declaration.indexOf(':');
			if (colon < 0) {
				if (!declaration.trim().isEmpty()) {
					Log.w(TAG, "Bad declaration: " + declaration.trim());
				}
				continue;
			}
			String name = declaration.substring(0, colon).trim().toLowerCase(Locale.US);
			String value = declaration.substring(colon + 1).trim();
			ICSSAttribute attribute = CSSEngine.createAttribute(name, value);
			if (attribute != null) {
				style.putAttribute(attribute);
			} else {
				Log.d(TAG, "Unsupported property: " + name);
			}
		}
		return style;
	}

	private static String stripComments(String css) {
		StringBuilder b = new StringBuilder(css.length());
		int i = 0;
		while (i < css.length()) {
			int start = css.indexOf("/*", i);
			if (start < 0) {
				b.append(css, i, css.length());
				break;
			}
			b.append(css, i, start).append(' ');
			int end = css.indexOf("*/", start + 2);
			i = end < 0 ? css.length() : end + 2;
		}
		return b.toString();
	}

	/**
	 * Returns the index after an at-rule: after its ';', or after its block's closing brace
	 * (nested blocks counted).
	 */
	private static int skipAtRule(String text, int i) {
		int depth = 0;
		for (; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == ';' && depth == 0) {
				return i + 1;
			} else if (c == '{') {
				depth++;
			} else if (c == '}') {
				depth--;
				if (depth == 0) {
					return i + 1;
				}
			}
		}
		return i;
	}
}
