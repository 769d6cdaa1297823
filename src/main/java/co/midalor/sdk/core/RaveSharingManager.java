/*
 * Declares the operations for posting to Facebook and for sharing with a list of contacts, either
 * through share or through shareVia with a named social plugin key. Sharing results come back
 * asynchronously to a RaveShareRequestsListener as a list of RaveShareRequest objects together
 * with a RaveException. Per plugin key, an external id tied to a share-driven open or install can
 * be read and then cleared.
 */
package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;

import java.util.List;

public interface RaveSharingManager {

	public void postToFacebook(String status,
		  RaveCompletionListener notifyOnComplete);
	
	public void postToFacebookWithImage(String name, String imagePath,
		   RaveCompletionListener notifyOnComplete);

    public void share(List<RaveContact> contacts,  String subject, String body, RaveShareRequestsListener notifyOnComplete);

    public void shareVia(String pluginKeyName, List<RaveContact> contacts,  String subject, String body, RaveShareRequestsListener notifyOnComplete);
    
    /**
     * Get the external id provided who was used to share for cases of open/install
     * 
     * @param pluginKeyName The social plugging key name. See MidaLor.getSocialPlugins()
     */
    public String getExternalIdForShareInstall(String pluginKeyName);

    /**
     * Clear any external id retrieved from getExternalIdForShareInstall.
     * 
     * @param pluginKeyName The social plugging key name. See MidaLor.getSocialPlugins()
     */
    public void clearExternalIdForShareInstall(String pluginKeyName);

    public static interface RaveShareRequestsListener {
	public void onComplete(List<RaveShareRequest> results, RaveException raveException);
    }

    /**
     * Mutable holder that ties the request ids and user ids of one share to the plugin key they
     * were sent through.
     */
    public static class RaveShareRequest {

	private List<String> requestIds;
	private List<String> userIds;
	private String pluginKeyName;

	/**
	 * The lists are stored as the very references passed in, with no copy, so changes the caller
	 * makes to them afterwards show through the getters.
	 */
	public RaveShareRequest(String pluginKeyName, List<String> requestIds, List<String> userIds) {
	    super();
	    this.pluginKeyName = pluginKeyName;
	    this.requestIds = requestIds;
	    this.userIds = userIds;
	}

	public String getPluginKeyName() {
	    return pluginKeyName;
	}

	public void setPluginKeyName(String pluginKeyName) {
	    this.pluginKeyName = pluginKeyName;
	}
	
	public List<String> getRequestIds() {
	    return requestIds;
	}

	public void setRequestIds(List<String> requestIds) {
	    this.requestIds = requestIds;
	}

	public List<String> getUserIds() {
	    return userIds;
	}

	public void setUserIds(List<String> userIds) {
	    this.userIds = userIds;
	}
    }

}
