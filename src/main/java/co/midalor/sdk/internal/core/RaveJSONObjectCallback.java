package co.midalor.sdk.internal.core;

import co.midalor.sdk.RaveException;
import co.midalor.sdk.internal.net.RaveServerGateway;

import org.json.JSONObject;

/**
 * Server response handler that receives the JSON body and the error through onComplete.
 */
public abstract class RaveJSONObjectCallback implements RaveServerGateway.RaveServerJSONResponseHandler {

    @Override
    public void onResponse(JSONObject response, RaveException serverError) {
        onComplete(response, serverError);
    }

    /**
     * error is null on success; data may be null on error.
     */
    public abstract void onComplete(JSONObject data, Exception error);
}
