package co.midalor.sdk.ui.xmlscene.builder.widget;

/**
 * Adds the user's phone book contacts as friends: a RaveConnectFriendsWidget for the "Phonebook" plugin.
 */
public class AddPhoneContactsWidget extends RaveConnectFriendsWidget {
	public static final String PEGASUS_XML_TAG = "add-phone-contacts-widget";
	public static final String PLUGIN_KEY_NAME = "Phonebook";

	public AddPhoneContactsWidget() {
		setPluginKeyName(PLUGIN_KEY_NAME);
	}
}
