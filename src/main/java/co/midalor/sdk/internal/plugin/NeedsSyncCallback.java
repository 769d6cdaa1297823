package co.midalor.sdk.internal.plugin;

/**
 * Answer of a live contacts decorator's checkNeedsSync: whether the contacts changed at their
 * source since the last check and should be synced again.
 */
public interface NeedsSyncCallback {

    void needsSync(boolean needsSync);
}
