package co.midalor.sdk.core;

/**
 * A kind of gift the current application offers.
 */
public interface RaveGiftType {

    String getId();

    String getKey();

    String getName();

    /**
     * @return true when gifts of this type can be sent
     */
    boolean canGift();

    /**
     * @return true when gifts of this type can be requested from other users
     */
    boolean canRequest();
}
