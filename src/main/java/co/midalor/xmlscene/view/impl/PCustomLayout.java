package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The layout scene elements are placed in: each child sits at its own offset (the margins its
 * builder sets from position) from the top left corner, at its own size.
 */
public class PCustomLayout extends FrameLayout {

	public PCustomLayout(Context context) {
		super(context);
	}
}
