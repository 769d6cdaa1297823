/*
 * Describes a POST to the group collection. Its body, made by the nested builder, carries the new
 * group's key, display name and visible, private and closed flags, and the response is parsed into
 * GetGroupResponseEntity.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.CreateGroupRequestEntity;

public class CreateGroup extends AbsNetworkAction<CreateGroupRequestEntity> {

    private static final String PATH = "groups";

    public CreateGroup() {
        this(PATH);
    }

    public CreateGroup(String path) {
        super(path, ActionMethod.POST, GetGroupResponseEntity.class);
    }

    /**
     * Returns "groups" without a trailing slash, whatever path was passed to the constructor.
     */
    @Override
    public String getPath() {
        return PATH;
    }

    /**
     * Each setter writes straight into the entity created at construction, so fields that are
     * never set keep the entity's own defaults.
     */
    public static class CreateGroupEntityBuilder extends RequestEntityBuilder<CreateGroupRequestEntity> {

        public void setIsVisible(boolean isVisible) {
            this.pEntity.setIs_visible(isVisible);
        }

        public void setKey(String key) {
            this.pEntity.setKey(key);
        }

        public void setIsPrivate(boolean isPrivate) {
            this.pEntity.setIs_private(isPrivate);
        }

        public void setDisplayName(String displayName) {
            this.pEntity.setDisplay_name(displayName);
        }

        public void setIsClosed(boolean isClosed) {
            this.pEntity.setIs_closed(isClosed);
        }

        @Override
        public CreateGroupRequestEntity initRequestEntityBuilder() {
            this.pEntity = new CreateGroupRequestEntity();
            return this.pEntity;
        }
    }
}
