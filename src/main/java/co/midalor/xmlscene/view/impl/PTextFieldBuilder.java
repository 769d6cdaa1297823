package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.widget.EditText;

import co.midalor.xmlscene.constants.XMLSceneGlobalConstants;

/**
 * Builds a "textfield" element: an EditText with its localized text and placeholder (the hint).
 */
public class PTextFieldBuilder extends AbsPViewBuilder<EditText> {

	@Override
	protected EditText createNewView(Context context) {
		return new EditText(context);
	}

	@Override
	protected void setupView(Context context, EditText view) {
		setupText(context, view);
		CharSequence placeholder = getLocalizedXMLAttribute(context, XMLSceneGlobalConstants.ATTRIBUTE_PLACEHOLDER);
		if (placeholder != null) {
			view.setHint(placeholder);
		}
	}
}
