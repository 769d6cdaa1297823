package co.midalor.sdk.ui;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Views whose clicks are turned on and off together, e.g. while a connect request is running.
 * isEnabled tells whether the group currently takes clicks.
 */
public class RaveClickGroup {

	public boolean isEnabled = true;

	private final List<View> views = new ArrayList<View>();

	public RaveClickGroup(View... views) {
		Collections.addAll(this.views, views);
	}

	/**
	 * The view takes the group's current state.
	 */
	public void addView(View view) {
		views.add(view);
		view.setEnabled(isEnabled);
	}

	public void enable() {
		setEnabled(true);
	}

	public void disable() {
		setEnabled(false);
	}

	private void setEnabled(boolean enabled) {
		isEnabled = enabled;
		for (View v : views) {
			v.setEnabled(enabled);
		}
	}
}
