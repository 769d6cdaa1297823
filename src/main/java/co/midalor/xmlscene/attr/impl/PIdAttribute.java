package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.text.TextUtils;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * The element's XML id: given to its builder before the build (findBuildersById) and kept on the
 * built view as a tag (findXMLViewById). An empty id does neither. A view that already carries an
 * XML id keeps it: a widget whose view is its single child leaves that child's own id in place.
 */
public class PIdAttribute implements IXMLSceneAttribute {

	private String id;

	@Override
	public void setupValue(String value) {
		id = value;
	}

	public String getId() {
		return id;
	}

	@Override
	public void apply(BuildingResult buildingResult) {
		if (buildingResult == null || buildingResult.view == null || TextUtils.isEmpty(id)
				|| XMLSceneUtils.getXMLId(buildingResult.view) != null) {
			return;
		}
		XMLSceneUtils.setXMLId(buildingResult.view, id);
	}

	/**
	 * The id concerns only its own element.
	 */
	@Override
	public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {
	}

	@Override
	public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentViewBuilder,
			IXMLSceneConcreteViewBuilder viewBuilder) {
		if (viewBuilder != null && !TextUtils.isEmpty(id)) {
			viewBuilder.setId(id);
		}
	}
}
