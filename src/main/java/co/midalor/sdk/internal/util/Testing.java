package co.midalor.sdk.internal.util;

import android.os.Build;

/**
 * Tells whether the SDK runs inside Robolectric rather than on a device.
 */
public class Testing {

	public static boolean isRobolectricBuild() {
		return "robolectric".equals(Build.FINGERPRINT);
	}
}
