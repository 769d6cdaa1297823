package co.midalor.sdk.internal.net.controllers;

/**
 * An API controller registered with ManagersController: it sends the actions of one part of the
 * backend API, below its own path segment.
 */
public interface IApiController {

	/**
	 * @return the path segment put between the API version and each action's path, such as
	 *         "users"; may be empty
	 */
	public String getApiControllerPathSegment();

	/**
	 * Called when the controller is no longer used.
	 */
	public void terminate();
}
