package co.midalor.sdk.ui.xmlscene.attr;

import android.animation.LayoutTransition;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * animationDuration="seconds": how long the element's view animates. It becomes the default
 * duration of the view's property animations and, for a layout, animates its children appearing
 * and disappearing (e.g. a widget switching views) over that time.
 */
public class AnimationDurationAttribute implements IXMLSceneAttribute {

	public static final String ATTRIBUTE_NAME = "animationDuration";
	public static final float DEFAULT_DURATION = 0.3f;
	private float duration = DEFAULT_DURATION;

	/**
	 * Empty or unparsable values fall back to 0.3, as do negative ones, which no animation takes.
	 */
	@Override
	public void setupValue(String value) {
		if (TextUtils.isEmpty(value)) {
			duration = DEFAULT_DURATION;
			return;
		}
		try {
			duration = Float.parseFloat(value);
		} catch (NumberFormatException nfe) {
			duration = DEFAULT_DURATION;
		}
		if (!(duration >= 0)) {
			duration = DEFAULT_DURATION;
		}
	}

	public float getDuration() {
		return duration;
	}

	@Override
	public void apply(BuildingResult buildingResult) {
		if (buildingResult == null || buildingResult.view == null) {
			return;
		}
		View view = buildingResult.view;
		long millis = (long) (duration * 1000);
		view.animate().setDuration(millis);
		if (view instanceof ViewGroup) {
			LayoutTransition transition = new LayoutTransition();
			transition.setDuration(millis);
			((ViewGroup) view).setLayoutTransition(transition);
		}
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
