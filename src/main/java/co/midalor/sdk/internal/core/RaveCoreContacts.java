package co.midalor.sdk.internal.core;

import co.midalor.sdk.RaveCompletionListener;

/**
 * Contact operations for the SDK's own use, beside the public RaveContactsManager.
 */
public interface RaveCoreContacts {

    void setLiveContactsDecorator(RaveLiveContactsDecorator decorator);

    /**
     * Syncs the plugin's contacts when its friend sync is enabled and due; force skips the due
     * check. The listener may be null.
     */
    void tryFriendsSync(String pluginKeyName, boolean force, RaveCompletionListener listener);
}
