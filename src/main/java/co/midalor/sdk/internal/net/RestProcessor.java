/*
 * Executes one blocking OkHttp call per request Bundle, using the AbsServer registered for the
 * bundle's server type to build the request and parse the response. processRequest fills in
 * defaults for the server type and timeout, and executeRequest runs the call. Any failure is
 * written into the same bundle as an error entity under "RESULT_PARAM". Servers must be registered
 * with addServerType before processing.
 */
package co.midalor.sdk.internal.net;

import android.os.Bundle;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.FacebookErrorEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;
import co.midalor.sdk.internal.net.servers.AbsServer;
import co.midalor.util.logger.RaveLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class RestProcessor {

	public static final String TAG = RestProcessor.class.getSimpleName();
	/**
	 * Default connect timeout in milliseconds, used when "TIMEOUT" is absent or below 1, for
	 * example 0 or -5.
	 */
	protected static final int DEF_TIMEOUT = 30000;
	private Map<ServerType, AbsServer> mServersMap;

	public static final ServerType DEFAULT_SERVER_TYPE = ServerType.RAVE;
	
	public Bundle processRequest(final Bundle aRestRequest) {
		if (aRestRequest == null) {
			return null;
		}

		ServerType serverType = (ServerType) aRestRequest
				.getSerializable("SERVER_TYPE");
		if (serverType == null) {
			serverType = DEFAULT_SERVER_TYPE;
		}

		int timeout = aRestRequest.getInt("TIMEOUT", DEF_TIMEOUT);
		if (timeout < 1){
			timeout = DEF_TIMEOUT;
		}

		return executeRequest(serverType, aRestRequest, timeout);
	}

	private Bundle executeRequest(final ServerType aServerType, final Bundle aRestRequest, final int aTimeout) {
		// With no server registered for the type, the bundle comes back unchanged with no result
		// added.
		final AbsServer server = mServersMap.get(aServerType);
		if (server == null) {
			return aRestRequest;
		}

		final Request request = server.getRequest(aRestRequest);
		// getRequest returns null when the request can't be built, e.g. an image that can't be read.
		if (request == null) {
			this.addNetworkErrorToBundle(aRestRequest, new IOException("Request could not be built"));
			return aRestRequest;
		}
		// A new client is made per call; the timeout applies only to connecting, and failed
		// connections are retried.
		final OkHttpClient client = buildClient(aTimeout);


		// execute() blocks the calling thread; the response is closed after parseResponse returns.
		try (Response response = client.newCall(request).execute()) {
			RaveLog.d(TAG, "response code:" + response.code());
			return server.parseResponse(aRestRequest, response);
		} catch (Exception e) {
			RaveLog.e(TAG, "Unable to execute HTTP request: " + request.url(), e);
			this.addNetworkErrorToBundle(aRestRequest, e);
			return aRestRequest;
		}
	}

	private OkHttpClient buildClient(int aTimeout) {
		return new OkHttpClient.Builder()
			.connectTimeout(aTimeout, TimeUnit.MILLISECONDS)
			.retryOnConnectionFailure(true)
			.build();
	}

	/**
	 * Each local failure is stored with code 3 and the exception's message; the entity class
	 * follows the action's declared error class, so callers read the type they expect.
	 */
	private void addNetworkErrorToBundle(Bundle aRequest, Exception aException) {

		ErrorEntity entity = new ErrorEntity();

		AbsNetworkAction action = (AbsNetworkAction) aRequest.get("ACTION_PARAM");
		if (action != null && action.getErrorClass().equals(FacebookErrorEntity.class)) {
			entity = new FacebookErrorEntity();
		}

		entity.getError().setCode(3);
		entity.getError().setMessage(aException.getMessage());
		aRequest.putSerializable("RESULT_PARAM", entity);
	}

	/**
	 * Creates the map on first use; a null server is ignored, and registering a type again
	 * replaces its server.
	 */
	public void addServerType(final ServerType aServerType, final AbsServer aServer) {
		if (mServersMap == null) {
			mServersMap = new HashMap<>(ServerType.values().length);
		}
		if (aServer != null) {
			mServersMap.put(aServerType, aServer);
		}
	}
}
