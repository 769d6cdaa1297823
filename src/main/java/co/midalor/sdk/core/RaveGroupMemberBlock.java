package co.midalor.sdk.core;

/**
 * A user blocked from a group.
 */
@Deprecated
public interface RaveGroupMemberBlock {

    String getDisplayName();

    String getUsername();

    String getProfilePictureUrl();

    /**
     * @return the RaveId of the blocked user
     */
    String getRaveId();

    String getGroupKey();
}
