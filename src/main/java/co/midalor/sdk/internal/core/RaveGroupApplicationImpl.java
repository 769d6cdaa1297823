package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveGroupApplication;
import co.midalor.sdk.internal.dao.GroupApplication;

/**
 * Read-only view over one stored group application. Each getter reads the row when called; the
 * RaveId is the applicant's uuid and the group key the row's key.
 */
@Deprecated
public class RaveGroupApplicationImpl implements RaveGroupApplication {

    private final GroupApplication groupApplication;

    public RaveGroupApplicationImpl(GroupApplication groupApplication) {
        this.groupApplication = groupApplication;
    }

    @Override
    public String getDisplayName() {
        return groupApplication.getDisplayName();
    }

    @Override
    public String getUsername() {
        return groupApplication.getUsername();
    }

    @Override
    public String getSentAt() {
        return groupApplication.getSentAt();
    }

    @Override
    public String getProfilePictureUrl() {
        return groupApplication.getProfileImageUrl();
    }

    @Override
    public String getRaveId() {
        return groupApplication.getUuid();
    }

    @Override
    public String getGroupKey() {
        return groupApplication.getKey();
    }
}
