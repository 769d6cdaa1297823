/*
 * Describes a POST that adds users to a group's blocked list. The group key forms the path, and
 * the list of user identifiers goes in the body made by the nested builder.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.CreateGroupBlockRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.ArrayList;

public class CreateGroupUserBlock extends AbsNetworkAction<CreateGroupBlockRequestEntity> {

    private static final String PATH = "groups/";

    private String groupKey;

    public void setKey(String key) {
        this.groupKey = key;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public CreateGroupUserBlock() {
        this(PATH);
    }

    public CreateGroupUserBlock(String path) {
        super(path, ActionMethod.POST, BaseResponseEntity.class);
    }

    /**
     * Key "g1" gives "groups/g1/blocked", the same path that GetGroupBlockedUsers reads with GET.
     */
    @Override
    public String getPath() {
        return PATH + groupKey + "/blocked";
    }

    /**
     * The entity is created when the builder is constructed, so setUsers can be called right away.
     */
    public static class CreateGroupMemberBlockEntityBuilder extends RequestEntityBuilder<CreateGroupBlockRequestEntity> {

        public void setUsers(ArrayList<String> users) {
            this.pEntity.setUsers(users);
        }

        @Override
        public CreateGroupBlockRequestEntity initRequestEntityBuilder() {
            this.pEntity = new CreateGroupBlockRequestEntity();
            return this.pEntity;
        }
    }
}
