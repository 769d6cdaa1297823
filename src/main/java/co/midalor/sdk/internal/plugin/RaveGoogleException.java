package co.midalor.sdk.internal.plugin;

import co.midalor.sdk.RaveException;

/**
 * An Exception corresponding to a Google API calling failure.
 */
class RaveGoogleException extends RaveException {

    /**
     * One fixed message for all Google failures. The root cause carries the details.
     */
    public RaveGoogleException(Exception rootCause) {
        super("Google call has failed.", rootCause);
    }
}
