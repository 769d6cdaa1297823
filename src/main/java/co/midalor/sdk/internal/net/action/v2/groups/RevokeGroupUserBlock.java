/*
 * Describes a DELETE request on a group's blocked list. It is typed with
 * CreateGroupBlockRequestEntity as its request entity and answered with a BaseResponseEntity, and
 * its path depends only on the group key set through setKey.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.CreateGroupBlockRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

public class RevokeGroupUserBlock extends AbsNetworkAction<CreateGroupBlockRequestEntity> {
    private static final String PATH = "groups/";

    private String groupKey;

    public void setKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public RevokeGroupUserBlock() {
        this(PATH);
    }

    public RevokeGroupUserBlock(String path) {
        super(path, ActionMethod.DELETE, BaseResponseEntity.class);
    }

    /**
     * Yields groups/{groupKey}/blocked; the path given to the constructor is not used, and an
     * unset key becomes the text null.
     */
    @Override
    public String getPath() {
        return PATH + groupKey + "/blocked";
    }
}
