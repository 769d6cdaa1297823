/*
 * Stores the raw text from setupValue and, in onPreBuildView, hands it to the matching widget's
 * own setPluginKeyName, so setupValue has to be called first. Both apply overloads are empty; the
 * key matters only to the widget builders, which use it to find their views and controllers.
 */
package co.midalor.sdk.ui.xmlscene.attr;

import android.content.Context;

import co.midalor.sdk.ui.xmlscene.builder.widget.GameRecommendWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.RaveConnectFriendsWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.RaveConnectWidget;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * pluginKeyName="Facebook": the connect plugin a widget works with. It acts only in
 * onPreBuildView, on the connect, connect-friends and game-recommend widgets; on the widgets made
 * for one plugin it replaces theirs.
 */
public class PluginKeyNameAttribute implements IXMLSceneAttribute {
	public static final String ATTRIBUTE_NAME = "pluginKeyName";
	private String pluginKeyName;

	@Override
	public void setupValue(String value) {
		pluginKeyName = value;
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
		// Subclasses such as AddFacebookFriendsWidget set their key in their constructor, which
		// has already run by this call, so the attribute's key replaces theirs. If setupValue got
		// null, null is set here as well, clearing the key the constructor chose.
		if (viewBuilder instanceof RaveConnectWidget) {
			((RaveConnectWidget) viewBuilder).setPluginKeyName(pluginKeyName);
		} else if (viewBuilder instanceof RaveConnectFriendsWidget) {
			((RaveConnectFriendsWidget) viewBuilder).setPluginKeyName(pluginKeyName);
		} else if (viewBuilder instanceof GameRecommendWidget) {
			((GameRecommendWidget) viewBuilder).setPluginKeyName(pluginKeyName);
		}
	}

}
