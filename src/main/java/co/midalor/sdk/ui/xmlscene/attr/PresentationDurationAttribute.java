/*
 * Parses the presentationDuration attribute into a float, using 2.0 when the value is empty or not
 * a number. None of the lifecycle hooks use the value and there is no getter, so the parsed
 * duration stays inside the instance.
 */
package co.midalor.sdk.ui.xmlscene.attr;

import android.content.Context;
import android.text.TextUtils;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

public class PresentationDurationAttribute implements IXMLSceneAttribute {
	
	public static final String ATTRIBUTE_NAME = "presentationDuration";
	public static final float DEFAULT_DURATION = 2.0f;
	private float duration = DEFAULT_DURATION;

	@Override
	public void setupValue(String value) {
		if(TextUtils.isEmpty(value)) {
			duration = DEFAULT_DURATION;
			return;
		}
		try {
			// parseFloat accepts forms such as "1.5", " 3 " or "-1", with no range check, so
			// negatives are kept. Text such as "abc" throws and falls back to the default.
			duration = Float.parseFloat(value);
		} catch(NumberFormatException nfe) {
			duration = DEFAULT_DURATION;
		}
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

	}

}
