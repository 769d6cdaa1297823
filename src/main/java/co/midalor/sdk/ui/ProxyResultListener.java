package co.midalor.sdk.ui;

import android.content.Intent;

/**
 * Receives activity results that the RaveUniversalActivity proxy forwards through
 * RaveSceneContext.fireProxiedActivityResult. Every registered listener sees every proxied result,
 * whatever its request code.
 */
public interface ProxyResultListener {

	/**
	 * @param requestCode The request code the proxied activity was started with
	 * @param resultCode The result code it returned
	 * @param data The result data, may be null
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
