/*
 * Builds a tappable login widget. The constructor gives the widget an id attribute from widgetId
 * and registers a tap handler under the onTap action name. On tap, the handler looks up the
 * connect plugin for pluginKeyName and shows an error dialog if there is none. Otherwise it calls
 * connectTo when a user is already logged in, or loginWith when not, and forwards the outcome to
 * the listener set through setCompletionListener.
 */
package co.midalor.sdk.ui.widget.facebook;

import android.app.AlertDialog;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.impl.PIdAttribute;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

import java.util.ArrayList;

public class LoginWidgetBuilder extends AbsPWidgetBuilder {
	/**
	 * The callback reads this field when the operation completes, not when the tap happens. A
	 * listener set after a tap but before completion still gets the result, and while it is null
	 * results are dropped.
	 */
	private RaveCompletionListener listener;

	public void setCompletionListener(RaveCompletionListener listener) {
		this.listener = listener;
	}

	public LoginWidgetBuilder(final String onTap, final String pluginKeyName, String widgetId) {
		ArrayList<IXMLSceneAttribute> attributes = new ArrayList<IXMLSceneAttribute>(2);
		IXMLSceneAttribute attribute = new PIdAttribute();
		attribute.setupValue(widgetId);
		attributes.add(attribute);
		addAttributes(attributes);
		
		addOnTapListener(onTap, v -> {
			RaveConnectPlugin provider = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin(pluginKeyName);
			if (provider == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
				builder.setMessage("No plugin found for " + pluginKeyName)
						.setTitle("Error")
						.setPositiveButton("OK", null).create().show();
				return;
			}
			RaveCompletionListener callback = new RaveCompletionListener() {
				@Override
				public void onComplete(RaveException exception) {
					if (listener != null) {
						listener.onComplete(exception);
					}
				}
			};
			// The plugin key selects the path: connectTo when a session already exists, loginWith
			// otherwise. Both report through the same callback.
			if (MidaLor.isLoggedIn()) {
				MidaLor.connectTo(pluginKeyName, callback);
			} else {
				MidaLor.loginWith(pluginKeyName, callback);
			}
		});
	}
}
