package co.midalor.sdk.internal.net.action.v2;

/**
 * Implemented by an action that needs its own network timeout instead of the NetworkTimeout
 * setting.
 */
public interface ITimeoutProvider {

    /**
     * @return the timeout in milliseconds, or null to send the action without a timeout of its own
     */
    public Integer getTimeout();
}
