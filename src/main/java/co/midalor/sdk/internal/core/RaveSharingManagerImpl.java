/*
 * Sends posts and share requests to connect plugins looked up through
 * MidaLor.authenticationManager, and caches a share-install id for each plugin in the default
 * SharedPreferences. Posting and single-plugin sharing first check that the plugin exists and
 * reports ready, then hand the work to it. share sends to all plugins at once and merges their
 * results, using a status map so the caller's listener is called only after every plugin has been
 * marked complete. Each public method calls assertInitialized first, and every listener is wrapped
 * by RaveSafeCallbackExecutor before anything reports to it.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveSharingManager;
import co.midalor.sdk.internal.RaveSafeCallbackExecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class RaveSharingManagerImpl extends RaveCoreSupport implements RaveSharingManager {

	private static final String TAG = "RaveSharingManager";

	/**
	 * Used only as a prefix joined to a plugin key name, so each plugin gets its own cached
	 * share-install id.
	 */
	private static final String SHARED_PREF_SHARE_REQUEST_IDS = "co.midalor.sdk.ShareRequestIds";

	public RaveSharingManagerImpl(Context context) {
		super(context);
	}

	@Override
	public void postToFacebook(final String message, final RaveCompletionListener listener) {
		postToPlugin("Facebook", null, message, null, listener);
	}

	@Override
	public void postToFacebookWithImage(final String message, final String imagePath, final RaveCompletionListener listener) {
		postToPlugin("Facebook", null, message, imagePath, listener);

	}

	/**
	 * Both callers pass a null subject. Failures go to the listener as a RaveException and the
	 * method returns; nothing is thrown for a missing, unready or non-posting plugin.
	 */
	private void postToPlugin(final String pluginKeyName, final String subject, final String message, final String imagePath, RaveCompletionListener listener) {
		assertInitialized();

		RaveCompletionListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);

		RaveConnectPlugin plugin = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin(pluginKeyName);
		if ((plugin == null) || !plugin.getLastKnownReadiness()) {
			safeListener.onComplete(new RaveException("Provider [" + pluginKeyName + "] not available"));
			return;
		}

		// Checked only after availability, so a plugin that is both unready and unable to post
		// reports "not available".
		if (plugin.supportsPost() == false) {
			safeListener.onComplete(new RaveException("Provider [" + pluginKeyName + "] does not support post"));
			return;
		}

		plugin.post(subject, message, imagePath, safeListener);
	}

	/**
	 * All plugins are seen as one operation: the listener gets one merged list of requests and
	 * always a null exception, because a plugin that fails only adds an empty request entry.
	 */
	@Override
	public void share(final List<RaveContact> contacts, final String subject, final String message, RaveShareRequestsListener listener) {
		assertInitialized();

		RaveShareRequestsListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);

		// Set up disallow premature callback logic:
		final HashMap<String, Boolean> callbackStatus = new HashMap<String, Boolean>();
		// Every plugin key starts as pending (false). Plugins with the same key name share one
		// entry, so one completion clears all of them.
		for (RaveConnectPlugin o : (Collection<RaveConnectPlugin>) (Collection) MidaLor.authenticationManager.getConnectPlugins()) {
			callbackStatus.put(o.getKeyName(), false);
		}

		final List<RaveShareRequest> combinedRequests = new ArrayList<RaveShareRequest>();
		// With no plugins, no callback could ever finish the map, so the empty result is reported
		// here.
		if (callbackStatus.isEmpty()) {
			safeListener.onComplete(combinedRequests, null);
			return;
		}

		for (final RaveConnectPlugin plugin : (Collection<RaveConnectPlugin>) (Collection) MidaLor.authenticationManager.getConnectPlugins()) {
			// Plugins that are not ready or cannot share are marked complete right away and add
			// nothing to the merged list.
			if (plugin.getLastKnownReadiness() && plugin.supportsShare()) {
				final List<String> ids = new ArrayList<String>();
				final String pluginType = plugin.getKeyName();

				if (contacts != null) {
					for (RaveContact contact : contacts) {
						// Contacts with no id for this plugin are skipped. If none are left, the
						// plugin is marked complete without being asked to share.
						String id = externalIdOf(contact, pluginType);
						if (id != null) {
							ids.add(id);
						}
					}
				}
				if (ids.size() > 0) {
					plugin.share(ids, subject, message, (requestIds, requestors, exception) -> {
						// The map's monitor guards both the map and combinedRequests, since plugin
						// callbacks may arrive on other threads or during this loop.
						synchronized (callbackStatus) {
							if (exception != null) {
								combinedRequests.add(new RaveShareRequest(pluginType, new ArrayList<String>(),
										new ArrayList<String>()));
							} else {
								combinedRequests.add(new RaveShareRequest(pluginType, requestIds, requestors));
							}
							// Example with plugins A and B: A's callback marks A true but B is
							// still false, so it returns; B's later callback finds no false entry
							// and sends both requests to the listener.
							boolean done = updateCallbackStatus(callbackStatus, plugin.getKeyName());
							if (!done) return;
							safeListener.onComplete(combinedRequests, null);
						}
					});
				} else {
					synchronized (callbackStatus) {
						boolean done = updateCallbackStatus(callbackStatus, plugin.getKeyName());
						if (done)
							safeListener.onComplete(combinedRequests, null);
					}
				}
			} else {
				synchronized (callbackStatus) {
					boolean done = updateCallbackStatus(callbackStatus, plugin.getKeyName());
					if (done)
						safeListener.onComplete(combinedRequests, null);
				}
			}
		}
	}

	/**
	 * Marks one plugin complete and returns true only when no entry is still false. Callers hold
	 * the map's lock while calling it.
	 */
	private boolean updateCallbackStatus(final HashMap<String, Boolean> callbackStatus, String RaveConnectPluginType) {
		// This mechanism ensures we don't prematurely issue callback for this operation if one of the
		// plugins has not completed yet
		callbackStatus.put(RaveConnectPluginType, true);
		for (String key : callbackStatus.keySet()) {
			if (callbackStatus.get(key).equals(false)) {
				return false;
			}
		}
		return true;
	}


	/**
	 * Only presence and readiness are checked. The provider is called even when no contact has an
	 * id for it, and its exception goes straight to the listener.
	 */
	@Override
	public void shareVia(final String pluginKeyName, final List<RaveContact> contacts, final String subject, final String message, RaveShareRequestsListener listener) {
		assertInitialized();

		RaveShareRequestsListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);

		RaveConnectPlugin provider = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin(pluginKeyName);
		if ((provider == null) || !provider.getLastKnownReadiness()) {
			safeListener.onComplete(null, new RaveException("Provider [" + pluginKeyName + "] not available"));
			return;
		}

		ArrayList<String> contactIds = new ArrayList<String>();

		if (contacts != null) {
			for (RaveContact contact : contacts) {
				String id = externalIdOf(contact, pluginKeyName);
				if (id != null) {
					contactIds.add(id);
				}
			}
		}

		// The single result is always wrapped in a one-element list, even when an exception is
		// reported.
		provider.share(contactIds, subject, message, (requestIds, targetUserIds, exception) -> {
			List<RaveShareRequest> requests = new ArrayList<RaveShareRequest>();
			requests.add(new RaveShareRequest(pluginKeyName, requestIds, targetUserIds));

			safeListener.onComplete(requests, exception);
		});
	}


	/**
	 * Returns null for an unknown plugin. A non-null id from the plugin is cached; if the plugin
	 * later returns null, the cached id is returned. Example: one call gets "x" and caches it, and
	 * a later call gets null from the plugin, so it returns "x" from preferences.
	 */
	@Override
	public String getExternalIdForShareInstall(final String pluginKeyName) {
		assertInitialized();

		RaveConnectPlugin provider = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin(pluginKeyName);
		if (provider == null) {
			return null;
		}

		String id = provider.getShareInstallId();
		if (id == null) {
			// Check if we have one cached from a prior getter call so we can
			// continue to return it
			return getCachedShareInstallId(pluginKeyName);
		} else {
			cacheShareInstallId(pluginKeyName, id);
		}

		return id;
	}

	@Override
	public void clearExternalIdForShareInstall(final String pluginKeyName) {
		assertInitialized();

		// Writing null through putString removes the preference, so the getter returns null until
		// the plugin reports a new id.
		cacheShareInstallId(pluginKeyName, null);
	}

	private String getCachedShareInstallId(String pluginKeyName) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

		// The key is the prefix plus the plugin name, e.g.
		// "co.midalor.sdk.ShareRequestIds.Facebook".
		return prefs.getString(SHARED_PREF_SHARE_REQUEST_IDS + "." + pluginKeyName, null);
	}

	private void cacheShareInstallId(String provider, String id) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		// apply() updates the in-memory preferences at once and writes them to disk in the
		// background, so the next read already sees the new value.
		prefs.edit().putString(SHARED_PREF_SHARE_REQUEST_IDS + "." + provider, id).apply();
	}

}
