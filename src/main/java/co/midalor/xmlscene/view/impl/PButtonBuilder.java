package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.widget.Button;

/**
 * Builds a "button" element: a Button showing its localized text attribute; onTap names its
 * action.
 */
public class PButtonBuilder extends AbsPViewBuilder<Button> {

	@Override
	protected Button createNewView(Context context) {
		return new Button(context);
	}

	@Override
	protected void setupView(Context context, Button view) {
		setupText(context, view);
	}
}
