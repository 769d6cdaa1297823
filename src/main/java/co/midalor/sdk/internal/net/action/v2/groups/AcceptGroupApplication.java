/*
 * Describes a PUT with an empty body that accepts a user's application to a group, with a
 * BaseResponseEntity result.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

public class AcceptGroupApplication extends AbsNetworkAction<EmptyRequestEntity> {

    private static final String PATH = "groups/";

    private String groupKey;
    private String uuid;

    public void setKey(String key) {
        this.groupKey = key;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public AcceptGroupApplication() {
        this(PATH);
    }

    public AcceptGroupApplication(String path) {
        super(path, ActionMethod.PUT, BaseResponseEntity.class);
    }

    /**
     * Builds the path from the constant and both setters, ignoring the stored mPath. Key "g1" and
     * uuid "u7" give "groups/g1/applications/u7/accept", and an unset value appears as "null".
     */
    @Override
    public String getPath() {
        return PATH + groupKey + "/applications/" + uuid + "/accept";
    }

}
