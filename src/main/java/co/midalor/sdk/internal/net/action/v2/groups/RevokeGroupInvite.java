/*
 * Describes a DELETE request that revokes one invite in a group and is answered with a
 * BaseResponseEntity. Callers set the group key and uuid before the path is read.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

public class RevokeGroupInvite extends AbsNetworkAction<EmptyRequestEntity> {
    private static final String PATH = "groups/";

    private String groupKey;
    private String uuid;

    public void setKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public RevokeGroupInvite() {
        this(PATH);
    }

    public RevokeGroupInvite(String path) {
        super(path, ActionMethod.DELETE, BaseResponseEntity.class);
    }

    /**
     * Builds groups/{groupKey}/invites/{uuid} and ignores the constructor's path argument. An
     * unset field appears in the path as the text null.
     */
    @Override
    public String getPath() {
        return PATH + groupKey + "/invites/" + uuid;
    }
}
