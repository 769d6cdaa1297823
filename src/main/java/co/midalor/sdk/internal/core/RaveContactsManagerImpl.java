/*
 * Serves the user's contact lists. Synchronous getters turn cached Contact and FacebookContact
 * records from the me-manager cache into RaveContactImpl objects. Update methods register a
 * completion callback on the me manager and then start a request. The general and per-application
 * refreshes first run a friend-sync pass over every connect plugin in turn. That pass syncs a
 * plugin only when its sync state, token, readiness and last sync date allow. External contacts
 * are fetched from connect plugins, merged, and optionally filtered against the contacts known to
 * use this application.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import androidx.annotation.NonNull;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveContactsManager;
import co.midalor.sdk.internal.RaveSafeCallbackExecutor;
import co.midalor.sdk.internal.cache.RaveMeCache;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsPostField;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsSource;
import co.midalor.sdk.internal.net.action.v2.me.pojo.Contact;
import co.midalor.sdk.internal.net.action.v2.me.pojo.FacebookContact;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RaveContactsManagerImpl extends RaveCoreSupport implements RaveContactsManager, RaveCoreContacts {

	/**
	 * Tag passed to RaveSafeCallbackExecutor and createCompletionCallback when wrapping listeners.
	 */
	protected static final String TAG = RaveContactsManagerImpl.class.getName();
	
	/**
	 * Null until setLiveContactsDecorator is called; it is read only by tryFriendsSync for
	 * non-forced Facebook syncs, where it replaces the date check.
	 */
	private RaveLiveContactsDecorator liveContactsDecorator;

	public RaveContactsManagerImpl(Context context) {
		super(context);
	}
	
	/**
	 * 
	 * CORE CONTACTS
	 * 
	 */
	
	/**
	 * Returns a RaveContact with the specified RaveID (if it can be found)
	 */
	@Override
	public RaveContact getContactByRaveId(String raveId) {
		assertInitialized();
		// Reads straight from the me-manager cache; no request is made.
		return MidaLor.getManager().getMeManager().getCache().getContactByRaveId(raveId);
	}

	/**
	 * Returns a list of all the user's cached contacts
	 */
	@Override
	public List<RaveContact> getAll() {
		assertInitialized();
		RaveMeCache meCache = MidaLor.getManager().getMeManager().getCache();
		return getRaveContacts(meCache.loadContacts());
	}

	/**
	 * Asynchronous call to update all the user's contacts. Friend sync is
	 * attempted for every plugin first, then the contacts are requested. The
	 * completion listener is called upon completion; any errors of the
	 * request are passed to its onComplete() method.
	 */
	@Override
	public void updateAll(final RaveCompletionListener listener) {
		assertInitialized();
		// Wrapped once here so the callback created after the sync pass reports through the same
		// wrapper.
		final RaveCompletionListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);
		tryFriendsSyncAll(new RaveCompletionListener() {
			public void onComplete(RaveException e) {
				// The sync pass's exception e is ignored here, so a failed plugin sync never stops
				// the contacts request.
				String thirdParty = RaveSettings.get(RaveSettings.General.ThirdPartySource);
				// The callback is registered before the request starts so it is in place when the
				// response arrives; a non-null ThirdPartySource selects the overload that asks for
				// that source's contacts.
				MidaLor.getManager().getMeManager().setOperationCallback(createCompletionCallback(TAG, safeListener));
				if (thirdParty != null) {
					MidaLor.getManager().getMeManager().getContacts(thirdParty);
				} else {
					MidaLor.getManager().getMeManager().getContacts();
				}
			}
		});

	}

	/**
	 * Never returns null: null or empty input gives an empty list, and each Contact becomes one
	 * RaveContactImpl in the same order.
	 */
	private static List<RaveContact> getRaveContacts(List<Contact> contacts) {
		ArrayList<RaveContact> raveContacts = new ArrayList<RaveContact>();
		if (contacts != null && !contacts.isEmpty()) {
			for (Contact c : contacts) {
				raveContacts.add(new RaveContactImpl(c));
			}
		}
		return raveContacts;
	}

	@Override
	public List<RaveContact> getAllUsingApplication(String applicationId) {
		assertInitialized();
		RaveMeCache meCache = MidaLor.getManager().getMeManager().getCache();
		// Returns only the cached friends for the given application ID; updateAllUsingApplication
		// refreshes them.
		return getRaveContacts(meCache.loadFriends(applicationId));
	}

	@Override
	public void updateAllUsingApplication(final String applicationId, final RaveCompletionListener listener) {
		assertInitialized();
		tryFriendsSyncAll(new RaveCompletionListener() {
			public void onComplete(RaveException e) {
				// As in updateAll, the sync result is ignored and the callback is set before the
				// request.
				MidaLor.getManager().getMeManager().setOperationCallback(createCompletionCallback(TAG, listener));
				MidaLor.getManager().getMeManager().getFriendsForApplication(applicationId);
			}
		});
	}
	
	
	/**
	 * Returns a list of the user's contacts which use this application
	 */
	@Override
	public List<RaveContact> getAllUsingThisApplication() {
		assertInitialized();
		RaveMeCache meCache = MidaLor.getManager().getMeManager().getCache();
		return getRaveContacts(meCache.loadFriends(RaveSettings.get(RaveSettings.General.ApplicationID)));
	}

	/**
	 * Asynchronously updates the user's contact list for this particular
	 * application
	 */
	@Override
	public void updateAllUsingThisApplication(final RaveCompletionListener listener) {
		assertInitialized();
		tryFriendsSyncAll(new RaveCompletionListener() {
			public void onComplete(RaveException e) {
				MidaLor.getManager().getMeManager().setOperationCallback(createCompletionCallback(TAG, listener));
				// The application ID is read from RaveSettings at call time, the same key
				// getAllUsingThisApplication uses to read the cache back.
				MidaLor.getManager().getMeManager().getFriendsForApplication(RaveSettings.get(RaveSettings.General.ApplicationID));
			}
		});
	}

	/**
	 * CORE FOLLOWING
	 */

	@Override
	public void addContactsByUsername(List<String> usernames, RaveCompletionListener listener) {
		assertInitialized();
		MidaLor.getManager().getMeManager().setOperationCallback(createCompletionCallback(TAG, listener));
		// Usernames are posted under the GG source as the USERNAMES field, and the outcome reaches
		// the listener through the registered callback.
		MidaLor.getManager().getMeManager().postContacts(ContactsSource.GG, ContactsPostField.USERNAMES, usernames);
	}

	/**
	 * CORE CONTACTS FROM OTHER SOURCES
	 */

	/**
	 * Returns the user's cached Facebook contacts
	 */
	@Override
	public List<RaveContact> getFacebook() {
		assertInitialized();
		RaveMeCache meCache = MidaLor.getManager().getMeManager().getCache();
		// Same conversion as getRaveContacts but for FacebookContact records; null or empty gives
		// an empty list.
		List<FacebookContact> fbContacts = meCache.loadFacebookContacts();
		ArrayList<RaveContact> raveContacts = new ArrayList<RaveContact>();
		if (fbContacts != null && !fbContacts.isEmpty()) {
			for (FacebookContact c : fbContacts) {
				raveContacts.add(new RaveContactImpl(c));
			}
		}
		return raveContacts;
	}

	@Override
	public void updateFacebook(RaveCompletionListener listener) {
		assertInitialized();
		// Unlike updateAll, no friend-sync pass runs before this request.
		MidaLor.getManager().getMeManager().setOperationCallback(createCompletionCallback(TAG, listener));
		MidaLor.getManager().getMeManager().getFacebookContacts();
	}
	
	@Override
	public void deleteContact(String raveId, RaveCompletionListener listener) {
		assertInitialized();
		MidaLor.getManager().getMeManager().setOperationCallback(createCompletionCallback(TAG, listener));
		MidaLor.getManager().getMeManager().deleteContact(raveId);
	}
	
	
	@Override
	public void inviteToAppVia(String source, List<RaveContact> contacts, String inviteHeader, final RaveCompletionListener listener) {
		assertInitialized();

		// The sharing manager's response is dropped; the listener receives only the error, null on
		// success.
		MidaLor.sharingManager.shareVia(source, contacts, "", inviteHeader,
				(response, error) -> listener.onComplete(error));
	}

	@Override
	public void addPhoneBookContactsByEmail(List<String> emails, RaveCompletionListener listener) {
		assertInitialized();
		MidaLor.getManager().getMeManager().setOperationCallback(createCompletionCallback(TAG, listener));
		// Emails are posted under the CONTACTS source as the EMAILS field.
		MidaLor.getManager().getMeManager().postContacts(ContactsSource.CONTACTS, ContactsPostField.EMAILS, emails);
	}

	@Override
	public void fetchExternalFrom(String key, final RaveContactsFilter filter, RaveContactsListener listener) {
		assertInitialized();
		final RaveContactsListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);
		final RaveConnectPlugin provider = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin(key);

		// A missing plugin and one whose last known readiness is false both end here, with a null
		// list and an exception naming the key.
		if (provider == null || (!provider.getLastKnownReadiness())) {
			safeListener.onComplete(null, new RaveException("Provider [" + key + "] not available"));
			return;
		}
		
		provider.fetchExternalContacts((contacts, e) -> {
			if (e != null) {
				safeListener.onComplete(null, e);
			} else {
				// On success the plugin's contacts go through the same filtering as
				// fetchExternalFromAll.
				filterContactsAndCallback(filter, contacts, safeListener);
			}
		});
	}

	@Override
	public void fetchExternalFromAll(final RaveContactsFilter filter, RaveContactsListener listener) {
		assertInitialized();
		final RaveContactsListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);
		// Maps each plugin key to whether it has reported. All keys start false, so the combined
		// callback fires only after every plugin has answered or been skipped. Access is
		// synchronized on the map because both this loop and the fetch callbacks update it.
		final HashMap<String,Boolean> callbackStatus = new HashMap<String,Boolean>();
		for (RaveConnectPlugin lp : (Collection<RaveConnectPlugin>) (Collection) MidaLor.authenticationManager.getConnectPlugins()) {
			callbackStatus.put(lp.getKeyName(), false);
		}
		
		final List<RaveContact> combinedContacts = new ArrayList<RaveContact>();
		// With no plugins the listener is still called, with an empty list run through the filter.
		if (callbackStatus.isEmpty()) {
			filterContactsAndCallback(filter, combinedContacts, safeListener);
			return;
		}
		
		for (RaveConnectPlugin lp : (Collection<RaveConnectPlugin>) (Collection) MidaLor.authenticationManager.getConnectPlugins()) {
			// Only plugins that are ready and support external contacts are fetched; the rest are
			// marked done at once in the else branch.
			if (lp.getLastKnownReadiness() && lp.supportsExternalContacts()) {
				final RaveConnectPlugin plugin = lp;
				lp.fetchExternalContacts((contacts, e) -> {
					synchronized (callbackStatus) {
						// A failed or null fetch still counts as reported; its contacts are simply
						// not added.
						if (e == null && contacts != null) {
							combinedContacts.addAll(contacts);
						}
						callbackStatus.put(plugin.getKeyName(), true);
						// Returns while any plugin is still pending, so only the last callback
						// runs the filter. Example: with keys Facebook and Google, Facebook
						// reporting first finds Google false and returns; Google reporting later
						// finds all true and calls back.
						for (String s : callbackStatus.keySet()) {
							if (callbackStatus.get(s).equals(false)) {
								return;
							}
						}
						
						filterContactsAndCallback(filter, combinedContacts, safeListener);
					}
				});
			} else {
				// A skipped plugin can be the last one pending if every fetch has already
				// answered, so completion is checked here too.
				synchronized (callbackStatus) {
					callbackStatus.put(lp.getKeyName(), true);
					boolean done = true;
					for (String s : callbackStatus.keySet()) {
						if (callbackStatus.get(s).equals(false)) {
							done = false;
						}
					}
					
					if (done) {
						filterContactsAndCallback(filter, combinedContacts, safeListener);
					}
				}
			}
		}
		
	}
	
	@Override
	public void startFriendSyncFor(String key, final RaveCompletionListener listener) {
		final RaveCompletionListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);
		final RaveConnectPlugin plugin = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin(key);
		if (plugin == null) {
			safeListener.onComplete(new RaveException("No plugin for " + key));
			return;
		}
		// The progress indicator is dismissed on both the success and failure paths before the
		// listener runs.
		MidaLor.getProgress().show("Connecting with " + plugin.getDisplayName() + "...", null);
		((RaveCoreAuthentication)MidaLor.authenticationManager).acquireToken(plugin, new RaveCompletionListener() {
			@Override
			public void onComplete(RaveException exception) {
				if (exception == null) {
					// Friend sync is switched on before the forced sync, and tryFriendsSync syncs
					// only when isFriendSyncEnabled holds.
					plugin.setFriendsSyncEnabled(true);
					tryFriendsSync(key, true, new RaveCompletionListener() {
						@Override
						public void onComplete(RaveException exception) {
							MidaLor.getProgress().dismiss();
							safeListener.onComplete(exception);
						}
					});
				} else {
					MidaLor.getProgress().dismiss();
					safeListener.onComplete(exception);
				}
			}
		});
	}
	
	@Override
	public void stopFriendSyncFor(String key) {
		RaveConnectPlugin plugin = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin(key);
		plugin.setFriendsSyncEnabled(false);
	}
	
	@Override
	public void setLiveContactsDecorator(RaveLiveContactsDecorator decorator) {
		this.liveContactsDecorator = decorator;
	}
	
	@Override
	public void tryFriendsSync(String source, boolean force, RaveCompletionListener listener) {
		// A missing plugin fails, and a source without friend sync enabled completes with null.
		// Force syncs at once, Facebook with a decorator lets the decorator decide, and any other
		// case syncs only when the last sync is older than the configured interval.
		final RaveCompletionListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);
		final RaveConnectPlugin plugin = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin(source);
		
		if (plugin == null) {
			safeListener.onComplete(new RaveException("No plugin for " + source));
			return;
		}
		
		if (isFriendSyncEnabled(source)) {
			boolean doSync = force;
			if (!doSync) {
				if (source.equals("Facebook") && liveContactsDecorator != null) {
					liveContactsDecorator.checkNeedsSync(needsSync -> {
						if (needsSync) {
							plugin.syncContacts(safeListener);
						} else {
							safeListener.onComplete(null);
						}
					});
					// Returning here skips the date check; the decorator's answer alone decides,
					// and the listener is called from its callback.
					return;
				}
				doSync = checkShouldSyncContactsByDate(plugin);
			}
			
			if (doSync) {
				plugin.syncContacts(safeListener);
				return;
			}
		}
		
		// Reached when sync is either not enabled or not needed; both count as success.
		safeListener.onComplete(null);
	}
	
	/**
	 * Elapsed milliseconds are divided by 1000, dropping the remainder, and compared with
	 * ContactsUpdateInterval as seconds. Example: 7,200,500 ms since the last sync gives 7200,
	 * above an interval of 3600, so this returns true; a null date always returns true.
	 */
	private boolean checkShouldSyncContactsByDate(RaveConnectPlugin plugin) {
		Date lastSync = plugin.getLastContactsSyncDate();
		if (lastSync == null || (((new Date().getTime() - lastSync.getTime())/1000) >
				RaveSettings.getAsInteger(RaveSettings.General.ContactsUpdateInterval))) {
			return true;
		}
		return false;
	}
	
	/**
	 * Plugins are synced one after another, each started only from the previous one's callback.
	 * The listener gets null once the iterator is exhausted, at once if there are no plugins.
	 */
	private void tryFriendsSyncAll(@NonNull RaveCompletionListener listener) {
		Iterator<RaveConnectPlugin> pluginIterator = (Iterator<RaveConnectPlugin>) MidaLor.authenticationManager.getConnectPlugins().iterator();
		attemptFriendsSyncNextOrDone(pluginIterator, listener);
	}
	
	private void attemptFriendsSyncNextOrDone(Iterator<RaveConnectPlugin> pluginIterator, @NonNull RaveCompletionListener listener) {
		if (pluginIterator.hasNext()) {
			tryFriendsSyncIterator(pluginIterator, listener);
			return;
		}
		listener.onComplete(null);
	}
	
	private void tryFriendsSyncIterator(final Iterator<RaveConnectPlugin> pluginIterator, @NonNull final RaveCompletionListener listener) {
		final RaveConnectPlugin plugin = pluginIterator.next();
		
		// force is false, so each plugin still passes through the enabled, decorator and date
		// checks.
		tryFriendsSync(plugin.getKeyName(), false, new RaveCompletionListener() {
			@Override
			public void onComplete(RaveException exception) {
				//proceed regardless of the exception result
				attemptFriendsSyncNextOrDone(pluginIterator, listener);
			}
		});
		
	}
	
	@Override
	public boolean isFriendSyncEnabled(String source) {
		RaveConnectPlugin plugin = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin(source);
		if (plugin == null) {
			return false;
		}
		 
		// A plugin without a current token is never synced, whatever its state.
		if (plugin.getCurrentToken() == null) {
			return false;
		}

		RaveConnectPlugin.RaveFriendsSyncState state = plugin.getFriendsSyncState();
		if (state == RaveConnectPlugin.RaveFriendsSyncState.ENABLED) {
			// An enabled plugin syncs whenever no user is authenticated; otherwise it must be
			// ready.
			return (!MidaLor.isAuthenticated() || plugin.getLastKnownReadiness());
		} else if (state == RaveConnectPlugin.RaveFriendsSyncState.DISABLED) {
			return false;
		} else {
			// Any other state falls back to AutoSyncFriends: the source must be listed and the
			// plugin ready; a missing setting means no sync.
			List<String> autoSyncPlugins = RaveSettings.getAsList(RaveSettings.General.AutoSyncFriends);
			boolean autoSyncEnabled = (autoSyncPlugins != null && autoSyncPlugins.contains(source));
			return (plugin.getLastKnownReadiness() && autoSyncEnabled);
		}
	}
	
	private void filterContactsAndCallback(final RaveContactsFilter filter, final List<RaveContact> combinedContacts, final RaveContactsListener listener) {
		// Every filter other than INCLUDE_ALL first refreshes this application's contacts, which
		// also runs the full friend-sync pass, then compares against that refreshed cache.
		if (filter != RaveContactsFilter.INCLUDE_ALL) {
			updateAllUsingThisApplication(new RaveCompletionListener() {
				@Override
				public void onComplete(RaveException e) {
					if (e != null) {
						listener.onComplete(null, e);
					} else {
						List<RaveContact> thisAppContacts = getAllUsingThisApplication();
						List<RaveContact> filteredContacts = new ArrayList<RaveContact>();
						for (RaveContact c : combinedContacts) {
							boolean isUsingThisApp = isContactOfAny(thisAppContacts, c);
							
							// EXCLUDE_USING_APP keeps contacts not found among this app's
							// contacts; any other filter on this path keeps only those found.
							if (filter == RaveContactsFilter.EXCLUDE_USING_APP) {
								if (!isUsingThisApp)
									filteredContacts.add(c);
							} else if (isUsingThisApp) {
								filteredContacts.add(c);
							}
						}
						
						listener.onComplete(filteredContacts, null);
					}
				}
			});
		} else {
			// The list is handed over as it is, without copying.
			listener.onComplete(combinedContacts, null);
		}
	}

	private static boolean isContactOfAny(List<RaveContact> thisAppContacts,
			RaveContact contact) {
		// Only Facebook and Google IDs are compared; a match on either is enough.
		return isContactOf("Facebook",
				thisAppContacts, contact)
				|| isContactOf("Google",
						thisAppContacts, contact);
	}

	/**
	 * Only app contacts that have an ID for this key can match, and a contact without that ID
	 * never matches. Contacts built by plugins hold their ID under the lowercase source name.
	 */
	private static boolean isContactOf(String pluginKeyName,
			List<RaveContact> thisAppContacts, RaveContact contact) {
		String contactId = externalIdOf(contact, pluginKeyName);
		for (RaveContact c : thisAppContacts) {
			// App contacts are looked up with the key exactly as given, while the contact's own ID
			// comes from externalIdOf with the same key.
			String providerId = c.getExternalIds().get(pluginKeyName);
			if (providerId != null) {
				// App contacts without an ID for this key are skipped.
				if (providerId.equals(contactId)) {
					return true;
				}
			}
		}
		return false;
	}


	/**
	 * RaveContactsManager INTERFACE SUPPORT
	 */

	@Override
	public RaveContact createContactInstance(String source, String externalId, String displayName, String pictureURL) {
		// Builds a standalone contact from raw values; nothing is cached or posted.
		return new RaveContactImpl(source, externalId, displayName, pictureURL);
	}
}
