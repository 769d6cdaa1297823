package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.util.Log;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.dimention.PDimension;
import co.midalor.xmlscene.attr.dimention.PSizeDimension;
import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * size="{width,height}" in design units (-1 fills the parent, -2 wraps the content). It sets the
 * builder's width and height before the view is built; "{0,0}" leaves a view in the layout with
 * no room.
 */
public class PSizeAttribute implements IXMLSceneAttribute {
	private static final String TAG = "PSizeAttribute";

	private PSizeDimension width;
	private PSizeDimension height;

	/**
	 * A value that is not a pair of numbers is logged and sets nothing.
	 */
	@Override
	public void setupValue(String value) {
		try {
			float[] pair = XMLSceneUtils.parsePair(value);
			width = new PSizeDimension(PDimension.DimensionType.WIDTH, pair[0]);
			height = new PSizeDimension(PDimension.DimensionType.HEIGHT, pair[1]);
		} catch (RuntimeException e) {
			Log.w(TAG, "Bad size value: " + value);
			width = null;
			height = null;
		}
	}

	public PSizeDimension getWidth() {
		return width;
	}

	public PSizeDimension getHeight() {
		return height;
	}

	/**
	 * The builder turns the size into layout params when it builds.
	 */
	@Override
	public void apply(BuildingResult buildingResult) {
	}

	@Override
	public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {
	}

	@Override
	public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentViewBuilder,
			IXMLSceneConcreteViewBuilder viewBuilder) {
		if (viewBuilder != null && width != null && height != null) {
			viewBuilder.setWidth(width);
			viewBuilder.setHeight(height);
		}
	}
}
