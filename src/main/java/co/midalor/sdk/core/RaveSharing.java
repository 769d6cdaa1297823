package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;

import java.util.List;

/**
 * 
 * Static methods for sharing with contacts.
 * 
 *
 */

public class RaveSharing {
    
    /**
     * Every method here forwards to the static MidaLor.sharingManager and adds no checks of its
     * own. If that field is null, the call throws NullPointerException.
     */
    public static void postToFacebookWithImage(String name, String imagePath, RaveCompletionListener notifyOnComplete) {
	MidaLor.sharingManager.postToFacebookWithImage(name, imagePath, notifyOnComplete);
    }

    /**
     * share takes no plugin key, while shareVia names the Social Plugin to use. Results for both
     * arrive through RaveShareRequestsListener.
     */
    public static void share(List<RaveContact> contacts, String subject, String body, RaveSharingManager.RaveShareRequestsListener callback) {
	MidaLor.sharingManager.share(contacts, subject, body, callback);
    }

    public static void shareVia(String pluginKeyName, List<RaveContact> contacts, String subject, String body, RaveSharingManager.RaveShareRequestsListener callback) {
	MidaLor.sharingManager.shareVia(pluginKeyName, contacts, subject, body, callback);
    }
    
    /**
     * Get the external id provided who was used to share for cases of open/install
     * 
     * @param pluginKeyName The social plugging key name. See MidaLor.getSocialPlugins()
     */
    public static String getExternalIdForShareInstall(String pluginKeyName) {
        return MidaLor.sharingManager.getExternalIdForShareInstall(pluginKeyName);
    }

    /**
     * Clear any external id retrieved from getExternalIdForShareInstall.
     * 
     * @param pluginKeyName The social plugging key name. See MidaLor.getSocialPlugins()
     */
    public static void clearExternalIdForShareInstall(String pluginKeyName) {
        // This is a separate call from getExternalIdForShareInstall, so reading the id does not
        // clear it.
        MidaLor.sharingManager.clearExternalIdForShareInstall(pluginKeyName);
    }
}
