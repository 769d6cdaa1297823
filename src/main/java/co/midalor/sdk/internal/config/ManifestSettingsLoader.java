package co.midalor.sdk.internal.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import co.midalor.sdk.RaveSettings;
import co.midalor.util.logger.RaveLog;

/**
 * A settings loader that gets key/value pairs from the application's meta-data in the Android manifest.
 * Only meta-data whose name is a known Rave setting is taken, and only where the setting is not already set.
 */
public class ManifestSettingsLoader implements SettingsLoader {
	private static final String TAG = "ManifestSettingsLoader";

	private Context context;

	public ManifestSettingsLoader(Context context) {
		this.context = context;
	}

	@Override
	public void loadSettings() {
		Bundle metaData;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			metaData = info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			RaveLog.e(TAG, "Could not read the application's meta-data", e);
			return;
		}
		if (metaData == null) {
			RaveLog.d(TAG, "No meta-data settings in the manifest");
			return;
		}
		for (String key : metaData.keySet()) {
			Object value = metaData.get(key);
			if (value != null && RaveSettings.isKnownSetting(key) && !RaveSettings.isSet(key)) {
				RaveSettings.set(key, value.toString());
			}
		}
	}
}
