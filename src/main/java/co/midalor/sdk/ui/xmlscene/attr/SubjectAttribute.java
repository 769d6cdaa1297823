/*
 * Holds the text given to setupValue and, in onPreBuildView, passes it to setSubject on an email
 * or game recommend widget, so setupValue has to be called first. Both apply overloads are empty,
 * and the widget localizes the text only when the recommendation is sent.
 */
package co.midalor.sdk.ui.xmlscene.attr;

import android.content.Context;

import co.midalor.sdk.ui.xmlscene.builder.widget.EmailRecommendWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.GameRecommendWidget;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * subject="...": the subject of a recommendation. It acts only in onPreBuildView, on the
 * recommend widgets.
 */
public class SubjectAttribute implements IXMLSceneAttribute {
	public static final String ATTRIBUTE_NAME = "subject";
	private String subject;

	@Override
	public void setupValue(String value) {
		subject = value;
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
		// Any other builder ignores the value. An EmailRecommendWidget puts it in the email's
		// subject extra; a GameRecommendWidget passes it to the sharing manager.
		if (viewBuilder instanceof EmailRecommendWidget) {
			((EmailRecommendWidget) viewBuilder).setSubject(subject);
		} else if (viewBuilder instanceof GameRecommendWidget) {
			((GameRecommendWidget) viewBuilder).setSubject(subject);
		}
	}

}
