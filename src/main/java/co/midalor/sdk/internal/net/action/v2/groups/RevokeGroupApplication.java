/*
 * Describes a DELETE request that removes one application entry from a group and is answered with
 * a BaseResponseEntity. Callers set the group key and uuid before the path is read.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

public class RevokeGroupApplication extends AbsNetworkAction<EmptyRequestEntity> {
    private static final String PATH = "groups/";

    private String groupKey;
    private String uuid;

    public void setKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public RevokeGroupApplication() {
        this(PATH);
    }

    public RevokeGroupApplication(String path) {
        super(path, ActionMethod.DELETE, BaseResponseEntity.class);
    }

    /**
     * Builds groups/{groupKey}/applications/{uuid} from the fields and ignores the path passed to
     * the constructor. A field that was never set is concatenated as the text null.
     */
    @Override
    public String getPath() {
        return PATH + groupKey + "/applications/" + uuid;
    }
}
