/*
 * Describes a POST with no body that invites the user named by uuid into the group named by key.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

public class CreateGroupInvite extends AbsNetworkAction<EmptyRequestEntity> {

    private static final String PATH = "groups/";

    private String groupKey;
    private String uuid;

    public void setKey(String key) {
        this.groupKey = key;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public CreateGroupInvite() {
        this(PATH);
    }

    public CreateGroupInvite(String path) {
        super(path, ActionMethod.POST, BaseResponseEntity.class);
    }

    /**
     * Key "g1" and uuid "u7" give "groups/g1/invites/u7". Both setters must run first, or "null"
     * appears in the path.
     */
    @Override
    public String getPath() {
        return PATH + groupKey + "/invites/" + uuid;
    }

}
