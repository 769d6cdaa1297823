package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.view.View;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.impl.PSizeAttribute;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

import java.util.Collection;

/**
 * The Game Center element of scene files shared with iOS. Game Center does not exist on Android,
 * so the widget stays in the layout with no room, as GoogleConnectWidget does without its plugin.
 */
public class GameCenterWidget extends AbsPWidgetBuilder {
	public static final String PEGASUS_XML_TAG = "game-center-widget";

	/**
	 * The zero size is appended last, so it wins over a size given in the scene file.
	 */
	@Override
	public IXMLSceneConcreteViewBuilder<View> addAttributes(
			Collection<IXMLSceneAttribute> attributes) {
		PSizeAttribute zeroSizeAttr = new PSizeAttribute();
		zeroSizeAttr.setupValue("{0,0}");
		attributes.add(zeroSizeAttr);
		return super.addAttributes(attributes);
	}
}
