// Stand-in for the Facebook Android SDK: the response of a Graph request.
package com.facebook;

public final class GraphResponse {

	private final FacebookRequestError error;

	GraphResponse(FacebookRequestError error) {
		this.error = error;
	}

	/**
	 * @return the request's error, or null when it succeeded
	 */
	public FacebookRequestError getError() {
		return error;
	}
}
