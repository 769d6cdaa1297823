package co.midalor.sdk.internal.net.action.v2.applications;

import android.os.Handler;

import co.midalor.sdk.internal.net.action.IActionController;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.controllers.AbsApiController;

/**
 * API controller for /applications/: requests about an application as a whole.
 */
public class ApplicationApiController extends AbsApiController<IApplicationApiResponseProcessor> {

	/**
	 * Sent as API_PATH_PARAM with each action of this controller.
	 */
	private static final String PATH_SEGMENT = "applications";

	public ApplicationApiController(Handler handler, IActionController actionController) {
		super(handler, actionController, PATH_SEGMENT);
	}

	/**
	 * Gets the gift types of an application.
	 *
	 * @param appUuid the application id
	 * @return action id of the scheduled action
	 */
	public int getGiftsType(String appUuid) {
		GetGiftTypes action = new GetGiftTypes();
		action.setAppUuid(appUuid);
		return initAction(action);
	}

	/**
	 * Application actions are never scheduled.
	 */
	@Override
	public int getScheduledActionId(IAction<?> action) {
		return DEFAULT_ACTION_ID;
	}
}
