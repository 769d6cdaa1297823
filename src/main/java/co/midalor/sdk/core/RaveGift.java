package co.midalor.sdk.core;

import java.util.Date;

/**
 * A gift another user sent to the current user, waiting to be accepted or rejected.
 */
public interface RaveGift {

    String getGiftId();

    /**
     * @return the key of the gift's RaveGiftType
     */
    String getGiftTypeKey();

    Date getTimeSent();
}
