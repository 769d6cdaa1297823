/*
 * Describes a POST with no body that submits an application to join a group.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

public class CreateGroupApplication extends AbsNetworkAction<EmptyRequestEntity> {

    private static final String PATH = "groups/";

    private String groupKey;

    public void setKey(String key) {
        this.groupKey = key;
    }

    public CreateGroupApplication() {
        this(PATH);
    }

    public CreateGroupApplication(String path) {
        super(path, ActionMethod.POST, BaseResponseEntity.class);
    }

    /**
     * Key "g1" gives "groups/g1/applications", the same path that GetGroupApplications reads with
     * GET.
     */
    @Override
    public String getPath() {
        return PATH + groupKey + "/applications";
    }

}
