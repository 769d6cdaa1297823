// Stand-in for the Facebook Android SDK: Graph requests, answered from the account the run set up.
package com.facebook;

import org.json.JSONArray;

public final class GraphRequest {

	public interface GraphJSONArrayCallback {
		void onCompleted(JSONArray objects, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONArrayCallback callback;

	private GraphRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	/**
	 * The friends of the token's user, as objects with "id" and "name".
	 */
	public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	/**
	 * Answers on the main looper. A missing token, or one that is not the set account's, gives a
	 * login-recoverable error and a null list.
	 */
	public void executeAsync() {
		final JSONArray objects;
		final GraphResponse response;
		if (FacebookStandIn.isAccountToken(accessToken)) {
			objects = FacebookStandIn.friendsJson();
			response = new GraphResponse(null);
		} else {
			objects = null;
			response = new GraphResponse(new FacebookRequestError(FacebookRequestError.Category.LOGIN_RECOVERABLE,
					"Error validating access token: the session is invalid"));
		}
		FacebookStandIn.post(() -> callback.onCompleted(objects, response));
	}
}
