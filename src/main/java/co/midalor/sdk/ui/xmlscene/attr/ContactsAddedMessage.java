package co.midalor.sdk.ui.xmlscene.attr;

import android.content.Context;

import co.midalor.sdk.ui.xmlscene.builder.widget.RaveConnectFriendsWidget;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * contactsAddedMessage="...": the message a friends widget shows once the provider's friends have
 * been added. It acts only in onPreBuildView, on RaveConnectFriendsWidget and the add-friends
 * widgets built on it.
 */
public class ContactsAddedMessage implements IXMLSceneAttribute {
	public static final String ATTRIBUTE_NAME = "contactsAddedMessage";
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
		if (viewBuilder instanceof RaveConnectFriendsWidget) {
			((RaveConnectFriendsWidget) viewBuilder).setContactsAddedMessage(message);
		}
	}

}
