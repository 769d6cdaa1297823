package co.midalor.sdk.internal.net.action.v2.users;

import co.midalor.sdk.internal.net.action.v2.pojo.IBaseResponseProcessor;
import co.midalor.sdk.internal.net.action.v2.users.pojo.CheckUserResponseEntity;

/**
 * Callbacks for the user requests, one per action, named after the action class.
 */
public interface IUserApiResponseProcessor extends IBaseResponseProcessor {

	/**
	 * @param result the response object of the CheckUser action
	 */
	public void CheckUser(CheckUserResponseEntity result);
}
