package co.midalor.sdk.ui.xmlscene.attr;

import android.content.Context;
import android.text.TextUtils;

import co.midalor.sdk.ui.xmlscene.RaveXMLSceneUtils;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * class="a b": the CSS classes of the element. Each name is added to the view's selectors with a
 * "." prefix, so CSS class rules match it.
 */
public class CSSClassSelectorAttribute implements IXMLSceneAttribute {

	public static final String ATTRIBUTE_NAME = "class";

	private String classes;

	/**
	 * Names are separated by spaces. Example: "title big" becomes ".title .big". An empty value
	 * adds no selector.
	 */
	@Override
	public void setupValue(String value) {
		classes = null;
		if (TextUtils.isEmpty(value)) {
			return;
		}
		StringBuilder b = new StringBuilder();
		for (String name : value.trim().split(" +")) {
			if (!name.isEmpty()) {
				b.append('.').append(name).append(' ');
			}
		}
		if (b.length() > 0) {
			classes = b.toString().trim();
		}
	}

	@Override
	public void apply(BuildingResult buildingResult) {
		if (buildingResult == null || buildingResult.view == null || TextUtils.isEmpty(classes)) {
			return;
		}
		RaveXMLSceneUtils.addCssSelector(buildingResult.view, classes);
	}

	@Override
	public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {

	}

	@Override
	public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentViewBuilder,
			IXMLSceneConcreteViewBuilder viewBuilder) {

	}
}
