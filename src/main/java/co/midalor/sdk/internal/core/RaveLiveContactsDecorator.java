package co.midalor.sdk.internal.core;

import co.midalor.sdk.internal.plugin.NeedsSyncCallback;

/**
 * Decides from a plugin's live friend list whether that plugin's contacts need a fresh sync, in
 * place of the sync interval.
 */
public interface RaveLiveContactsDecorator {

    void checkNeedsSync(NeedsSyncCallback callback);
}
