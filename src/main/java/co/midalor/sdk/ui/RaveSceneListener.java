package co.midalor.sdk.ui;

import co.midalor.sdk.RaveException;

/**
 * Callback for a scene context, set with RaveSceneContext.setListener. It is told once, when the
 * scene closes.
 */
public interface RaveSceneListener {

	/**
	 * @param canceled true if the scene closed through a cancel (back, or destroyed without finish(false))
	 * @param exception An error that ended the scene, or null
	 */
	void onSceneComplete(boolean canceled, RaveException exception);
}
