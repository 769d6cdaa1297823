package co.midalor.sdk.ui.xmlscene.attr;

import android.content.Context;
import android.text.TextUtils;

import co.midalor.sdk.R;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * cssFiles="a.css b.css": the style sheets a scene uses. The names are kept on the view under
 * R.id.css_attribute; RaveSceneContext loads them into its CSS engine after the scene is built.
 */
public class CSSFilesAttribute implements IXMLSceneAttribute {

	public static final String ATTRIBUTE_NAME = "cssFiles";

	private String cssFiles;

	@Override
	public void setupValue(String value) {
		cssFiles = value;
	}

	@Override
	public void apply(BuildingResult buildingResult) {
		if (buildingResult == null || buildingResult.view == null || TextUtils.isEmpty(cssFiles)) {
			return;
		}
		buildingResult.view.setTag(R.id.css_attribute, cssFiles);
	}

	@Override
	public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {

	}

	@Override
	public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentViewBuilder,
			IXMLSceneConcreteViewBuilder viewBuilder) {

	}
}
