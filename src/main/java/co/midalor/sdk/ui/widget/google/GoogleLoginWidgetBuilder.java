/*
 * Fixes the login widget to the "Google" plugin with constant tag, action and id names. It
 * collapses the widget to zero size when that plugin is missing or reports its service
 * unavailable. The check lives in addAttributes, and the parent constructor calls addAttributes,
 * so the override already runs while the id attribute is being added.
 */
package co.midalor.sdk.ui.widget.google;

import android.view.View;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.ui.widget.facebook.LoginWidgetBuilder;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.impl.PSizeAttribute;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;

import java.util.Collection;

public class GoogleLoginWidgetBuilder extends LoginWidgetBuilder {
	public static final String PEGASUS_XML_TAG = "sign-in-with-google-widget";
	public static final String SIGN_IN_WITH_GOOGLE_ON_TAP_ACTION_NAME = "signInWithGoogle";
	public static final String SIGN_IN_WITH_GOOGLE_WIDGET_ID = "sign-in-with-google-widget";

	public GoogleLoginWidgetBuilder() {
		super(SIGN_IN_WITH_GOOGLE_ON_TAP_ACTION_NAME, "Google",
				SIGN_IN_WITH_GOOGLE_WIDGET_ID);
	}

	@Override
	public IXMLSceneConcreteViewBuilder<View> addAttributes(
			Collection<IXMLSceneAttribute> attributes) {
		
		RaveConnectPlugin googlePlugin = (RaveConnectPlugin) MidaLor.authenticationManager
				.getConnectPlugin("Google");

		// A {0,0} size hides the button without removing the element, so the scene keeps its id.
		if (googlePlugin == null || !googlePlugin.isServiceAvailable()) {
			// Plugin is missing or unavailable so hide button
			PSizeAttribute zeroSizeAttr = new PSizeAttribute();
			zeroSizeAttr.setupValue("{0,0}");
			// The caller's collection is changed in place, so it must accept additions. The size
			// attribute is applied together with whatever attributes were passed.
			attributes.add(zeroSizeAttr);
		}
		return super.addAttributes(attributes);
	}
	
}
