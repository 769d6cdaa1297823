package co.midalor.sdk.core;

/**
 * The account that a connecting plugin account already belongs to, offered to a RaveMergePolicy.
 */
public interface RaveMergeUser extends RaveUser {

    /**
     * @return the app data key that account has selected for this application
     */
    String getSelectedAppDataKey();
}
