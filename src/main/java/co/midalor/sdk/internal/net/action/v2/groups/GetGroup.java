/*
 * Describes a GET with no body that fetches one group and parses it into GetGroupResponseEntity.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;

public class GetGroup extends AbsNetworkAction<EmptyRequestEntity> {

    private static final String PATH = "groups/";

    private String groupKey;

    public void setKey(String key) {
        this.groupKey = key;
    }

    public GetGroup() {
        this(PATH);
    }

    public GetGroup(String path) {
        super(path, ActionMethod.GET, GetGroupResponseEntity.class);
    }

    /**
     * Key "g1" gives "groups/g1", and an unset key yields "groups/null".
     */
    @Override
    public String getPath() {
        return PATH + groupKey;
    }

}
