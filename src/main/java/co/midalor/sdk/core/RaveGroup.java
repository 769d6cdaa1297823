/*
 * Read-only view of a group: key, account handle, app id, display name, scope, and admin, privacy,
 * visibility and closed flags.
 */
package co.midalor.sdk.core;

public interface RaveGroup {
    public String getKey();

    public String getAccountHandle();

    public String getAppId();

    public String getDisplayName();

    public boolean getIsAdmin();

    public String getScope();

    boolean isPrivate();

    boolean isVisible();

    public boolean isClosed();
}
