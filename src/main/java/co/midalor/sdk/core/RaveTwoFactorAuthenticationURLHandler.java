package co.midalor.sdk.core;

/**
 * Supplied by the game to open the provisioning URL of an authenticator app when two-factor
 * authentication is being enabled.
 */
public interface RaveTwoFactorAuthenticationURLHandler {

    /**
     * Called first; when it returns false the URL is not handed over and enabling fails.
     */
    boolean canHandleURL(String url);

    void handleUrl(String url);
}
