package co.midalor.xmlscene.view.impl;

import android.content.Context;

/**
 * Builds a "layout" element: a PCustomLayout holding its children at their positions.
 */
public class PRelativeLayoutBuilder extends AbsPViewBuilder<PCustomLayout> {

	@Override
	protected PCustomLayout createNewView(Context context) {
		return new PCustomLayout(context);
	}
}
