/*
 * Keeps a space-separated list of CSS-style selectors in a view tag. addCssSelector appends a
 * selector to the tag and then passes the combined string to filterCssAttributes.
 * filterCssAttributes removes duplicate tokens and orders them as plain names first, then "."
 * class tokens, then "#" id tokens.
 */
package co.midalor.sdk.ui.xmlscene;

import android.text.TextUtils;
import android.view.View;

import co.midalor.sdk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class RaveXMLSceneUtils {
	
	/**
	 * Nulls sort last, "#" tokens rank after all others, and among the rest "." tokens rank after
	 * plain ones. Tokens in the same group compare equal. Example: "#a .b c" becomes "c .b #a".
	 */
	private static Comparator<String> cssAttributesComparator = new Comparator<String>() {
		private String classPrefix = ".";
		private String idPrefix = "#";
		
		@Override
		public int compare(String l, String r) {
			int result = 0;
			if (l == null && r == null) {
				result = 0;
			} else if (l == null)  {
				result = 1;
			} else if (r == null) {
				result = -1;
			} else {
				if (l.startsWith(idPrefix) && !r.startsWith(idPrefix)) {
					result = 1;
				} else if (!l.startsWith(idPrefix) && r.startsWith(idPrefix)) {
					result = -1;
				} else if (!l.startsWith(idPrefix) && !r.startsWith(idPrefix)) {
					if (l.startsWith(classPrefix) && !r.startsWith(classPrefix)) {
						result = 1;
					} else if (!l.startsWith(classPrefix) && r.startsWith(classPrefix)) {
						result = -1;
					}
				}
			}
			return result;
		}
	};
	
	public static String filterCssAttributes(String string) {
		if (TextUtils.isEmpty(string)) {
			return string;
		}
		String cssAttributeSeparator = " ";
		String[] splited = string.trim().split(cssAttributeSeparator);
		// The HashSet drops duplicates, such as "a a" becoming "a". It also discards the input
		// order, so the order inside each group follows set iteration rather than the original
		// string.
		List<String> list = new ArrayList<String>(new HashSet<String>(Arrays.asList(splited)));
		Collections.sort(list, cssAttributesComparator);
		StringBuilder b = new StringBuilder();
		for(String str : list) {
			b.append(str).append(cssAttributeSeparator);
		}
		// trim removes the separator appended after the last token.
		return b.toString().trim();
	}

	public static void addCssSelector(View view, String selector) {
		Object tag = view.getTag(R.string.xmlscene_view_css_id);
		// With no String tag yet (absent, or some other object), the selector is stored as given,
		// unfiltered. Otherwise the combined string is filtered, e.g. existing "#x" plus ".y"
		// gives ".y #x".
		if(!(tag instanceof String)) {
			view.setTag(R.string.xmlscene_view_css_id, selector);
		} else {
			view.setTag(R.string.xmlscene_view_css_id, filterCssAttributes(((String)tag) + " " + selector));
		}
	}

}
