/*
 * Keeps one static level shared by every caller, and each method logs only when that level is at
 * or above its own rank.
 */
package co.midalor.util.logger;

import android.util.Log;

import java.util.Locale;

/**
 * The SDK's logger. Messages go to android.util.Log when their level is within the level set
 * from RaveSettings.General.LogLevel: quiet, error, warn, info, verbose, debug, each one
 * letting through what the ones before it do.
 */
public class RaveLog {

	/**
	 * A name's index is its level, so the constants below must match these positions.
	 */
	private static final String[] LEVELS = {"quiet", "error", "warn", "info", "verbose", "debug"};
	private static final int ERROR = 1;
	private static final int WARN = 2;
	private static final int INFO = 3;
	private static final int VERBOSE = 4;
	private static final int DEBUG = 5;

	/**
	 * Starts at ERROR, so only errors show until setLogLevel is called; "quiet" gives 0, which
	 * turns all output off because every constant is at least 1.
	 */
	private static int level = ERROR;

	public static void setLogLevel(String logLevel) {
		if (logLevel == null) {
			return;
		}
		// Case is ignored in a fixed locale: "WARN" gives index 2. An unknown name gives -1 and
		// leaves the level as it was.
		int index = java.util.Arrays.asList(LEVELS).indexOf(logLevel.toLowerCase(Locale.US));
		if (index >= 0) {
			level = index;
		}
	}

	public static void e(String tag, String message) {
		// String.valueOf logs a null message as the text "null".
		if (level >= ERROR) Log.e(tag, String.valueOf(message));
	}

	public static void e(String tag, String message, Throwable t) {
		if (level >= ERROR) Log.e(tag, String.valueOf(message), t);
	}

	public static void w(String tag, String message) {
		if (level >= WARN) Log.w(tag, String.valueOf(message));
	}

	public static void w(String tag, String message, Throwable t) {
		if (level >= WARN) Log.w(tag, String.valueOf(message), t);
	}

	public static void i(String tag, String message) {
		if (level >= INFO) Log.i(tag, String.valueOf(message));
	}

	public static void v(String tag, String message) {
		if (level >= VERBOSE) Log.v(tag, String.valueOf(message));
	}

	public static void d(String tag, String message) {
		if (level >= DEBUG) Log.d(tag, String.valueOf(message));
	}

	public static void d(String tag, String message, Throwable t) {
		if (level >= DEBUG) Log.d(tag, String.valueOf(message), t);
	}
}
