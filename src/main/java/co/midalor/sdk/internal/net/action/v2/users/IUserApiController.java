package co.midalor.sdk.internal.net.action.v2.users;

/**
 * User operations that send a request and return its action id at once; the reply reaches the
 * IUserApiResponseProcessor.
 */
public interface IUserApiController {

	/**
	 * Looks up the users that have the given email.
	 *
	 * @param email the email to look for
	 * @return action id of the scheduled action
	 */
	public int checkUser(String email);
}
