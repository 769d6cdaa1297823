/*
 * Describes a PUT that changes one member's role in a group. The group key and member uuid go into
 * the path, and the new role travels in the request body made by the nested builder.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.ChangeGroupRoleRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

public class ChangeGroupMemberRole extends AbsNetworkAction<ChangeGroupRoleRequestEntity> {

    private static final String PATH = "groups/";

    private String groupKey;
    private String uuid;

    public String getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public ChangeGroupMemberRole() {
        this(PATH);
    }

    public ChangeGroupMemberRole(String path) {
        super(path, ActionMethod.PUT, BaseResponseEntity.class);
    }

    /**
     * Key "g1" and uuid "u7" give "groups/g1/change_role/u7". The path passed to the constructor
     * is stored but not used here.
     */
    @Override
    public String getPath() {
        return PATH + groupKey + "/change_role/" + uuid;
    }

    /**
     * The builder's entity exists as soon as the builder is constructed, so setRole can be called
     * right away.
     */
    public static class ChangeGroupRoleEntityBuilder extends RequestEntityBuilder<ChangeGroupRoleRequestEntity> {

        public void setRole(GroupRole role) {
            this.pEntity.setRole(role);
        }

        @Override
        public ChangeGroupRoleRequestEntity initRequestEntityBuilder() {
            this.pEntity = new ChangeGroupRoleRequestEntity();
            return this.pEntity;
        }
    }
}
