package co.midalor.sdk.internal.core;

import co.midalor.sdk.RaveCompletionListener;

import java.util.List;

/**
 * App data key operations for the SDK's own use, beside the public RaveAppDataKeysManager.
 */
public interface RaveCoreAppDataKeys {

    /**
     * Refreshes the selected and unresolved keys from the server and tells the state observer of
     * any change.
     */
    void updateStatus(RaveCompletionListener listener);

    /**
     * Marks the keys as unresolved on the server.
     */
    void unresolveKeys(RaveCompletionListener listener, List<String> keys);
}
