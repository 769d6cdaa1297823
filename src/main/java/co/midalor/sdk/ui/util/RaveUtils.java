/*
 * Null-safe checks for whether a string is empty and whether two objects are equal.
 */
package co.midalor.sdk.ui.util;

/**
 * Small null-safe helpers.
 */
public class RaveUtils {

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}

	public static boolean equals(Object a, Object b) {
		// Two nulls are equal, and a non-null a decides through its own equals.
		return a == null ? b == null : a.equals(b);
	}
}
