package co.midalor.sdk.internal.net.action.v2.applications;

import co.midalor.sdk.internal.net.action.v2.applications.pojo.GetGiftTypesResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.IBaseResponseProcessor;

/**
 * Callbacks for the application requests, one per action, named after the action class.
 */
public interface IApplicationApiResponseProcessor extends IBaseResponseProcessor {

	/**
	 * @param result the response object of the GetGiftTypes action
	 */
	public void GetGiftTypes(GetGiftTypesResponseEntity result);
}
