package co.midalor.sdk.connect;

import co.midalor.sdk.RaveException;

import java.util.List;

/**
 * Result of RaveConnectPlugin.share: the ids of the requests the plugin sent and the external ids
 * of the users they went to, or an exception.
 */
public interface RaveConnectPluginShareRequestsListener
{
	/**
	 * @param requestIds The ids of the share requests sent, may be null on error
	 * @param userIds The external ids of the users shared with, may be null on error
	 * @param exception An error, or null on success
	 */
	void onComplete(List<String> requestIds, List<String> userIds, RaveException exception);
}
