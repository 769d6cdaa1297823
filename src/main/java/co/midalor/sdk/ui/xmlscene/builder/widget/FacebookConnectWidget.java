package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.text.TextUtils;

import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.core.RaveToast;
import co.midalor.sdk.ui.RaveConnectController;

/**
 * Connects and disconnects the "Facebook" plugin: a RaveConnectWidget whose "toggle" action calls
 * toggle once init has run. Its views are "connect-view-Facebook" and "disconnect-view-Facebook". A
 * connect that succeeds shows connectedMessage, localized, as a toast.
 */
public class FacebookConnectWidget extends RaveConnectWidget {
	public static final String PEGASUS_XML_TAG = "facebook-connect-widget";
	public static final String PLUGIN_KEY_NAME = "Facebook";

	private boolean initialized;

	public FacebookConnectWidget() {
		setPluginKeyName(PLUGIN_KEY_NAME);
		// Taps before init have no controller to go to and are ignored.
		addOnTapListener("toggle", v -> {
			if (initialized) {
				toggle();
			}
		});
	}

	@Override
	public void init(final RaveSceneContext scene, RaveConnectController connectController,
			final RaveConnectWidgetUIObserver observer) {
		super.init(scene, connectController, isConnected -> {
			if (isConnected && !TextUtils.isEmpty(getConnectedMessage())) {
				RaveToast.showToast(scene.getContext(), scene.getLocalizedString(getConnectedMessage()).toString());
			}
			if (observer != null) {
				observer.onWidgetToggle(isConnected);
			}
		});
		initialized = true;
	}
}
