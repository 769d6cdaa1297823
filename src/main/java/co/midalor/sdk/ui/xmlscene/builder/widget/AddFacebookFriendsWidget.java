package co.midalor.sdk.ui.xmlscene.builder.widget;

/**
 * Adds the user's Facebook friends as friends: a RaveConnectFriendsWidget for the "Facebook" plugin.
 */
public class AddFacebookFriendsWidget extends RaveConnectFriendsWidget {
	public static final String PEGASUS_XML_TAG = "add-fb-friends-widget";
	public static final String PLUGIN_KEY_NAME = "Facebook";

	public AddFacebookFriendsWidget() {
		setPluginKeyName(PLUGIN_KEY_NAME);
	}
}
