package co.midalor.sdk.core;

import co.midalor.sdk.RaveException;

/**
 * Receives the current user's access token, or the exception that kept it from being fetched.
 */
public interface AccessTokenListener {

    public void onComplete(String accessToken, RaveException exception);
}
