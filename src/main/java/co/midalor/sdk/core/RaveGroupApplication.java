package co.midalor.sdk.core;

/**
 * A user's application to join a group.
 */
@Deprecated
public interface RaveGroupApplication {

    String getDisplayName();

    String getUsername();

    String getSentAt();

    String getProfilePictureUrl();

    /**
     * @return the RaveId of the applying user
     */
    String getRaveId();

    String getGroupKey();
}
