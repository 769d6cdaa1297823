package co.midalor.sdk.ui.widget.facebook;

/**
 * The "sign-in-with-facebook-widget" tag: a tap on its signInWithFacebook action logs in with, or
 * connects, the Facebook plugin.
 */
public class FacebookLoginWidgetBuilder extends LoginWidgetBuilder {
	public static final String PEGASUS_XML_TAG = "sign-in-with-facebook-widget";
	public static final String SIGN_IN_WITH_FACEBOOK_ON_TAP_ACTION_NAME = "signInWithFacebook";
	public static final String SIGN_IN_WITH_FACEBOOK_WIDGET_ID = "sign-in-with-facebook-widget";

	public FacebookLoginWidgetBuilder() {
		super(SIGN_IN_WITH_FACEBOOK_ON_TAP_ACTION_NAME, "Facebook",
				SIGN_IN_WITH_FACEBOOK_WIDGET_ID);
	}
}
