package co.midalor.sdk.internal.core;

import java.util.Collection;

/**
 * User operations for the SDK's own use, beside the public RaveUsersManager.
 */
public interface RaveCoreUsers {

    /**
     * Tells every current-user observer which fields of the current user changed.
     */
    void fireUserDataChanged(Collection<String> changedKeys);
}
