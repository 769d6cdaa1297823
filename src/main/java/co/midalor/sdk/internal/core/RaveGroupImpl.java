/*
 * Adapts a stored Group row to the public RaveGroup interface by passing each getter through to
 * the row at call time. Any later change to the same row object therefore shows through this view.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveGroup;
import co.midalor.sdk.internal.dao.Group;

/**
 * Read-only view over one stored group. A missing flag counts as false.
 */
@Deprecated
public class RaveGroupImpl implements RaveGroup {

    /**
     * The wrapper only reads this row and never writes to it.
     */
    private final Group group;

    public RaveGroupImpl(Group group) {
        this.group = group;
    }

    @Override
    public String getKey() {
        return group.getKey();
    }

    @Override
    public String getAccountHandle() {
        return group.getAccountHandle();
    }

    @Override
    public String getAppId() {
        return group.getAppId();
    }

    @Override
    public String getDisplayName() {
        return group.getDisplayName();
    }

    @Override
    public boolean getIsAdmin() {
        // Boolean.TRUE.equals maps both null and FALSE to false. An unset admin flag reads as not
        // admin, with no unboxing NullPointerException.
        return Boolean.TRUE.equals(group.getIsAdmin());
    }

    @Override
    public String getScope() {
        return group.getScope();
    }

    @Override
    public boolean isPrivate() {
        return Boolean.TRUE.equals(group.getIsPrivate());
    }

    @Override
    public boolean isVisible() {
        return Boolean.TRUE.equals(group.getIsVisible());
    }

    @Override
    public boolean isClosed() {
        return Boolean.TRUE.equals(group.getIsClosed());
    }
}
