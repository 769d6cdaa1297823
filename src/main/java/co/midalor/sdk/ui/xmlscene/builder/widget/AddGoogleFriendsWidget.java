package co.midalor.sdk.ui.xmlscene.builder.widget;

/**
 * Adds the user's Google friends as friends: a RaveConnectFriendsWidget for the "Google" plugin.
 */
public class AddGoogleFriendsWidget extends RaveConnectFriendsWidget {
	public static final String PEGASUS_XML_TAG = "add-google-friends-widget";
	public static final String PLUGIN_KEY_NAME = "Google";

	public AddGoogleFriendsWidget() {
		setPluginKeyName(PLUGIN_KEY_NAME);
	}
}
