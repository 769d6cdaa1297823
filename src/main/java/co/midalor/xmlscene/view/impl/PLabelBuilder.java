package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.widget.TextView;

/**
 * Builds a "label" element: a TextView showing its localized text attribute.
 */
public class PLabelBuilder extends AbsPViewBuilder<TextView> {

	@Override
	protected TextView createNewView(Context context) {
		return new TextView(context);
	}

	@Override
	protected void setupView(Context context, TextView view) {
		setupText(context, view);
	}
}
