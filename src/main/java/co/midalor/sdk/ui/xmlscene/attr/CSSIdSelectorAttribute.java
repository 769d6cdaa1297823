/*
 * Extends the id attribute so that the id also becomes a "#"-prefixed selector on the built view.
 * setupValue stores the prefixed form. apply(BuildingResult) adds it to the view's selector tag
 * and sets it as the content description. The other two overrides only delegate to the parent.
 */
package co.midalor.sdk.ui.xmlscene.attr;

import android.content.Context;
import android.text.TextUtils;

import co.midalor.sdk.ui.xmlscene.RaveXMLSceneUtils;
import co.midalor.xmlscene.attr.impl.PIdAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

public class CSSIdSelectorAttribute extends PIdAttribute  {

	public static final String ATTRIBUTE_NAME = "id";
	
	/**
	 * Stays null if setupValue only ever receives an empty or null value, and then apply does
	 * nothing beyond the parent's work. A later empty value does not clear an id set earlier.
	 */
	private String id;

	@Override
	public void setupValue(String value) {
		super.setupValue(value);
		if(!TextUtils.isEmpty(value)) {
			id = "#" + value;
		}
	}
	
	@Override
	public void apply(BuildingResult buildingResult) {
		super.apply(buildingResult);
		if(buildingResult == null || buildingResult.view == null || TextUtils.isEmpty(id)) {
			return;
		}
		RaveXMLSceneUtils.addCssSelector(buildingResult.view, id);
		// The content description gets the prefixed form, e.g. "#login" for value "login".
		buildingResult.view.setContentDescription(id);
	}
	
	@Override
	public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {
		super.apply(context, pegasusViewBuilder);
	}
	
	@Override
	public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentViewBuilder,
			IXMLSceneConcreteViewBuilder viewBuilder) {
		super.onPreBuildView(context, parentViewBuilder, viewBuilder);
	}
}
