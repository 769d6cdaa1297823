/*
 * Describes a GET with no body that lists applications to a group, parsed into
 * GetGroupApplicationsResponseEntity.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;

public class GetGroupApplications extends AbsNetworkAction<EmptyRequestEntity> {

    private static final String PATH = "groups/";

    private String groupKey;

    public void setKey(String key) {
        this.groupKey = key;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public GetGroupApplications() {
        this(PATH);
    }

    public GetGroupApplications(String path) {
        super(path, ActionMethod.GET, GetGroupApplicationsResponseEntity.class);
    }

    /**
     * Key "g1" gives "groups/g1/applications". Call setKey before the path is read.
     */
    @Override
    public String getPath() {
        return PATH + groupKey + "/applications";
    }

}
