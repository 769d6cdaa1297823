// Stand-in for the Facebook Android SDK: app event logging (no events leave the device).
package com.facebook.appevents;

import android.app.Application;

public final class AppEventsLogger {

	private AppEventsLogger() {
	}

	/**
	 * Logs the app's activation; the stand-in sends no events anywhere.
	 */
	public static void activateApp(Application application) {
	}
}
