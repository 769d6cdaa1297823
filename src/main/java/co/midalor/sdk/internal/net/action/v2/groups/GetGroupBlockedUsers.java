/*
 * Describes a GET that lists the users blocked in a group, parsed into
 * GetGroupBlockedUsersResponseEntity.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;

/**
 * The entity type is Object and no builder is defined here, so getRequestEntity returns null
 * unless one is attached through initEntity.
 */
public class GetGroupBlockedUsers extends AbsNetworkAction<Object> {

    private static final String PATH = "groups/";

    private String groupKey;

    public void setKey(String key) {
        this.groupKey = key;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public GetGroupBlockedUsers() {
        this(PATH);
    }

    public GetGroupBlockedUsers(String path) {
        super(path, ActionMethod.GET, GetGroupBlockedUsersResponseEntity.class);
    }

    @Override
    public String getPath() {
        return PATH + groupKey + "/blocked";
    }

}
