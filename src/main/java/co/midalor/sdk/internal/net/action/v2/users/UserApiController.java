/*
 * Builds user actions and hands them to its base class's shared action pipeline under the path
 * segment users. checkUser puts the email into an argument map keyed by the email search option,
 * prepares a CheckUser action with it and returns the id from initAction, which can be
 * ACTION_ALREADY_QUEUED.
 */
package co.midalor.sdk.internal.net.action.v2.users;

import android.os.Handler;

import co.midalor.sdk.internal.net.action.IActionController;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.enums.SearchBy;
import co.midalor.sdk.internal.net.controllers.AbsApiController;

import java.util.HashMap;
import java.util.Map;

/**
 * This class implement the business logic and data preparation for every User-related API call
 */
public class UserApiController extends AbsApiController<IUserApiResponseProcessor> implements IUserApiController {

	private static final String PATH_SEGMENT = "users";

	public UserApiController(Handler handler, IActionController actionController) {
		super(handler, actionController, PATH_SEGMENT);
	}

	/**
	 * @see co.midalor.sdk.internal.net.action.v2.users.IUserApiController#checkUser(String)
	 */
	@Override
	public int checkUser(String email) {
		CheckUser action = new CheckUser();
		Map<String, String> args = new HashMap<String, String>();
		args.put(SearchBy.EMAIL.toString(), email);
		action.prepareAction(args);
		return this.initAction(action);
	}

	/**
	 * Only consulted by initAction for delayed actions; returning the default id means every
	 * delayed user action shares the same id instead of drawing a new one.
	 */
	@Override
	public int getScheduledActionId(IAction<?> action) {
		// User actions are never queued
		return DEFAULT_ACTION_ID;
	}
}
