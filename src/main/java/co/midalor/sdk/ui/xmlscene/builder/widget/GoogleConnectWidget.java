/*
 * Builder for the Google connect widget. It holds a connectedMessage, which
 * ConnectedMessageAttribute supplies. Like the Google login widget, it shrinks to zero size when
 * the "Google" plugin is missing or reports its service unavailable.
 */
package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.view.View;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.impl.PSizeAttribute;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

import java.util.Collection;

public class GoogleConnectWidget extends AbsPWidgetBuilder {
	public static final String PEGASUS_XML_TAG = "google-connect-widget";

	private String connectedMessage;
	
	public String getConnectedMessage() {
		return connectedMessage;
	}

	public void setConnectedMessage(String connectedMessage) {
		this.connectedMessage = connectedMessage;
	}

	@Override
	public IXMLSceneConcreteViewBuilder<View> addAttributes(
			Collection<IXMLSceneAttribute> attributes) {
		RaveConnectPlugin googlePlugin = (RaveConnectPlugin) MidaLor.authenticationManager
				.getConnectPlugin("Google");

		// Availability is read each time addAttributes runs, so it reflects build time only and is
		// not tracked afterwards. The collection passed in must accept additions.
		if (googlePlugin == null || !googlePlugin.isServiceAvailable()) {
			// Plugin is missing or unavailable so hide button
			PSizeAttribute zeroSizeAttr = new PSizeAttribute();
			zeroSizeAttr.setupValue("{0,0}");
			attributes.add(zeroSizeAttr);
		}
		return super.addAttributes(attributes);
	}
}
