// Stand-in for the Facebook Android SDK: SDK set-up (application id, logging, initialization).
package com.facebook;

import android.content.Context;

import java.util.EnumSet;
import java.util.Set;

public final class FacebookSdk {

	public interface InitializeCallback {
		void onInitialized();
	}

	private static String applicationId;
	private static final Set<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);
	private static boolean initialized;

	private FacebookSdk() {
	}

	public static synchronized void setApplicationId(String id) {
		applicationId = id;
	}

	public static synchronized String getApplicationId() {
		return applicationId;
	}

	public static synchronized void addLoggingBehavior(LoggingBehavior behavior) {
		loggingBehaviors.add(behavior);
	}

	/**
	 * Marks the SDK initialized at once (the current token is already in memory) and runs the
	 * callback later on the main looper.
	 */
	public static void sdkInitialize(Context applicationContext, InitializeCallback callback) {
		synchronized (FacebookSdk.class) {
			initialized = true;
		}
		if (callback != null) {
			FacebookStandIn.post(callback::onInitialized);
		}
	}

	public static synchronized boolean isInitialized() {
		return initialized;
	}
}
