package co.midalor.sdk.core;

/**
 * An invitation of a user to join a group.
 */
@Deprecated
public interface RaveGroupInvite {

    String getDisplayName();

    String getUsername();

    String getSentAt();

    String getProfilePictureUrl();

    /**
     * @return the RaveId of the invited user
     */
    String getRaveId();

    String getGroupKey();
}
