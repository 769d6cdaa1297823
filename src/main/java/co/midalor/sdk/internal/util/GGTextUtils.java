package co.midalor.sdk.internal.util;

import co.midalor.util.logger.RaveLog;

/**
 * Debug logging of long texts such as request and response bodies.
 */
public class GGTextUtils {

	private static final int CHUNK = 4000;

	/**
	 * Logs text under a title, split into chunks that fit one log line.
	 */
	public static void print(String tag, String title, String text) {
		if (text == null) {
			RaveLog.d(tag, title + " null");
			return;
		}
		RaveLog.d(tag, title);
		for (int i = 0; i < text.length(); i += CHUNK) {
			RaveLog.d(tag, text.substring(i, Math.min(text.length(), i + CHUNK)));
		}
	}
}
