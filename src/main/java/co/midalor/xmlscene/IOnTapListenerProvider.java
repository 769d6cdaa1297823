package co.midalor.xmlscene;

import android.view.View;

import java.io.Serializable;

/**
 * Resolves the action names written in a scene file's onTap attributes to click listeners.
 */
public interface IOnTapListenerProvider extends Serializable {

	/**
	 * Returns null for an unknown action name.
	 */
	View.OnClickListener getListenerByName(String actionName);
}
