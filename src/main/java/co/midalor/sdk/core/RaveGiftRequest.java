package co.midalor.sdk.core;

import java.util.Date;

/**
 * A request from another user for a gift from the current user, waiting to be granted or ignored.
 */
public interface RaveGiftRequest {

    String getRequestId();

    /**
     * @return the key of the requested RaveGiftType
     */
    String getGiftTypeKey();

    Date getTimeSent();
}
