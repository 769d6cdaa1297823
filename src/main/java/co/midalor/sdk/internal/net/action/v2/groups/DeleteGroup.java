/*
 * Describes a DELETE with no body that removes the group named by key.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

public class DeleteGroup extends AbsNetworkAction<EmptyRequestEntity> {

    private static final String PATH = "groups/";

    private String groupKey;

    public String getGroupKey() {
        return groupKey;
    }

    public void setKey(String key) {
        this.groupKey = key;
    }

    public DeleteGroup() {
        this(PATH);
    }

    public DeleteGroup(String path) {
        super(path, ActionMethod.DELETE, BaseResponseEntity.class);
    }

    /**
     * Key "g1" gives "groups/g1", the same address GetGroup uses; only the DELETE method tells the
     * two apart.
     */
    @Override
    public String getPath() {
        return PATH + groupKey;
    }

}
