/*
 * Carries the connectedMessage text from the scene XML to the connect widget builder it is
 * attached to. setupValue stores the raw value. onPreBuildView, which runs before the view is
 * built, passes the value to the builder's setConnectedMessage if the builder is one of the four
 * connect widget types. Both apply methods are empty, so the attribute never touches the built
 * view itself.
 */
package co.midalor.sdk.ui.xmlscene.attr;

import android.content.Context;

import co.midalor.sdk.ui.xmlscene.builder.widget.FacebookConnectWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.GoogleConnectWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.RaveConnectFriendsWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.RaveConnectWidget;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

public class ConnectedMessageAttribute implements IXMLSceneAttribute {
	private static final String TAG = ConnectedMessageAttribute.class.getSimpleName();
	public static final String ATTRIBUTE_NAME = "connectedMessage";
	/**
	 * Stays null until setupValue runs, and a null message is then passed on as is.
	 */
	private String message;

	@Override
	public void setupValue(String value) {
		message = value;
	}

	@Override
	public void apply(BuildingResult buildingResult) {
		
	}

	@Override
	public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {
		
	}

	@Override
	public void onPreBuildView(Context context,
			IXMLSceneConcreteViewBuilder parentViewBuilder,
			IXMLSceneConcreteViewBuilder viewBuilder) {		
		// The first matching instanceof branch wins. A builder of any other type ignores the
		// attribute without error.
		if(viewBuilder instanceof FacebookConnectWidget) {
			((FacebookConnectWidget)viewBuilder).setConnectedMessage(message);
		} else if(viewBuilder instanceof GoogleConnectWidget) {
			((GoogleConnectWidget)viewBuilder).setConnectedMessage(message);
		} else if(viewBuilder instanceof RaveConnectFriendsWidget) {
			((RaveConnectFriendsWidget)viewBuilder).setConnectedMessage(message);
		} else if(viewBuilder instanceof RaveConnectWidget) {
			((RaveConnectWidget)viewBuilder).setConnectedMessage(message);
		} 
	}

}
