package co.midalor.sdk.internal.core;

import co.midalor.sdk.internal.net.RaveServerGateway;

/**
 * Handler for a request queued on the server gateway: onResponse gets the JSON body, or the
 * RaveException when the request failed.
 */
public interface RaveServerRequestResponse extends RaveServerGateway.RaveServerJSONResponseHandler {
}
