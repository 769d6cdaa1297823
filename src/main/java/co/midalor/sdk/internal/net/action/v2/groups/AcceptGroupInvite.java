/*
 * Describes a PUT with no body that accepts an invite to the group named by key.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

public class AcceptGroupInvite extends AbsNetworkAction<EmptyRequestEntity> {

    private static final String PATH = "groups/";

    private String groupKey;

    public void setKey(String key) {
        this.groupKey = key;
    }

    public AcceptGroupInvite() {
        this(PATH);
    }

    public AcceptGroupInvite(String path) {
        super(path, ActionMethod.PUT, BaseResponseEntity.class);
    }

    /**
     * Key "g1" gives "groups/g1/invites/accept". setKey must run first, or "null" is spliced into
     * the path.
     */
    @Override
    public String getPath() {
        return PATH + groupKey + "/invites/accept";
    }

}
