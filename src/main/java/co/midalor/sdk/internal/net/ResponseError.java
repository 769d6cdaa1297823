/*
 * Exception that carries the OkHttp response of an unsuccessful HTTP call.
 */
package co.midalor.sdk.internal.net;

import okhttp3.Response;

public class ResponseError extends Exception {

	public final Response networkResponse;

	public ResponseError(Response response) {
		networkResponse = response;
	}

}
