package co.midalor.sdk;

import android.view.ViewGroup;

/**
 * Gives the view group that overlay scenes are added to, in place of the activity's content view.
 */
public interface RaveRootViewSource {
	ViewGroup getRootView();

	ViewGroup.LayoutParams getLayoutParams();
}
