package co.midalor.sdk.internal.net.action.v2;

/**
 * Marks an action that is kept while the device is offline and sent again by
 * PendingActionsWorker once the network returns. Other actions are dropped when offline.
 */
public interface IPendingAction {
}
