package co.midalor.sdk.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveContactsManager;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contract the SDK uses for each third-party connect plugin. Each supports* method guards its
 * paired call: share, post, fetchExternalContacts, the share-install flow and token migration
 * should only be used when the matching check returns true. getKeyName() is also the namespace for
 * everything RaveConnectPluginBase persists for the plugin, such as cached tokens, the
 * friends-sync choice and sync dates, so it must be stable and unique per plugin.
 * RaveConnectPluginBase gives defaults where every optional feature reports unsupported and async
 * calls complete at once.
 */
public interface RaveConnectPlugin
{
	/**
	 * Enum values for requesting the current access or secret token
	 */
	enum RaveTokenType
	{
		/**
		 * The token getCurrentToken() returns when called without an argument in
		 * RaveConnectPluginBase.
		 */
		ACCESS,
		/**
		 * Only plugins that keep a second token return one for this value. The base implementation
		 * returns null for both values.
		 */
		SECRET
	}

	/**
	 * Object representing state of a plugin after mapping it to a Rave auth.
	 */
	class ConnectState
	{
		/**
		 * Filled by mapConnectResponse from the server's JSON. The base implementation returns
		 * null instead of a ConnectState, so callers must handle a null result as well as false.
		 */
		public boolean isConnected;
		/**
		 * Third-party user id taken from the same response. Nothing in the class ties it to
		 * isConnected, so do not assume it is null when isConnected is false.
		 */
		public String userId;
	}

	/**
	 * Information about the current state of the friends sync feature for a
	 * given plugin.
	 */
	enum RaveFriendsSyncState
	{
		/**
		 * Friends sync is in its default state.
		 */
		DEFAULT,
		/**
		 * The user has explicitly enabled friends sync.
		 */
		ENABLED,
		/**
		 * The user has explicitly disabled friends sync.
		 */
		DISABLED
	}

	/**
	 * This is called immediately by the SDK when initializing the plugin, in order
	 * to provide the implementing class an opportunity to set up background tasks
	 * or other pre-login activities.
	 *
	 * @param context Application context
	 */
	void initialize(Context context);

	/**
	 * Get the classname-safe key name for this slug
	 * @return Key name
	 */
	String getKeyName();

	/**
	 * Get the user-facing display name for this plugin type
	 * @return Display name
	 */
	String getDisplayName();

	/**
	 * Get the third-party source that this plugin uses
	 * @return Third party source
	 */
	String getThirdPartySource();

	/**
	 * Fetch a fresh token with the service. This should be an asynchronous
	 * operation. When it has completed, fire the provided completion listener.
	 */
	void getNewToken(@NonNull RaveCompletionListener listener);

	/**
	 * Get the current access token.
	 *
	 * @return The token
	 */
	String getCurrentToken();

	/**
	 * Get the current access or secret token. This should return the token
	 * most recently returned by the underlying Connect plugin, or if it was
	 * not given a third party token source, what the plugin decides is appropriate.
	 */
	String getCurrentToken(RaveTokenType type);

	/**
	 * Log out of this plugin and clear its persisted data.
	 */
	void logOut();

	/**
	 * Returns whether this plugin supports sharing with external users
	 * @return If the {@link #share} method function is supported
	 */
	boolean supportsShare();

	/**
	 * Share to the current service. This should only be called if {@link #supportsShare} returns true.
	 * @param contactIds String values of contact IDs. If the resolved SDK does not provide
	 *                   ID lists, this should be an empty list.
	 * @param subject The share subject
	 * @param message A message provided to the service if this action results in a post.
	 * @param completionHandler Method that will receive: Completion status and an optional error.
	 */
	void share(List<String> contactIds, String subject, String message, RaveConnectPluginShareRequestsListener completionHandler);

	/**
	 * Returns whether this plugin supports posting to a user's wall.
	 *
	 * @return If the {@link #post} method function is supported
	 */
	boolean supportsPost();

	/**
	 * Post to the current service. This should only be called if {@link #supportsPost} returns true.
	 * @param subject The post subject
	 * @param message The message content
	 * @param pathToImage Optional path to an image to attach
	 */
	void post(String subject, String message, @Nullable String pathToImage, RaveCompletionListener completionListener);

	/*
	 * Returns whether this plugin supports fetching the user's external social contacts.
	 *
	 * @return If the {@link #fetchExternalContacts} method is supported
	 */
	boolean supportsExternalContacts();

	/**
	 * Fetch an array of social contacts associated with the service 
	 *
	 * @param listener  The listener to receive the value returned by the method.
	 *                  The list is an array of external social service contacts that contains RaveContact.
	 *                  An exception will be returned by the listener if any error occurred.
	 */
	void fetchExternalContacts(@NonNull RaveContactsManager.RaveContactsListener listener);

	/*
	 * Returns the share install identifier for this plugin, if any.
	 *
	 * @return The share install identifier
	 */
	String getShareInstallId();

	/**
	 * Returns whether Rave should fire the "shareInstallFlow" for this plugin
	 * @return Support State
	 */
	boolean supportsShareInstalled();

	/**
	 * Allow the Rave SDK to use this token (if compatible) to
	 * upgrade to a Rave session.
	 * @param tokenString Token to use
	 */
	void useTokenForRaveUpgrade(String tokenString);

	/**
	 * Check whether this plugin's service can have its token data
	 * migrated by the SDK
	 *
	 * @return Whether or not this plugin requires hooking for its token
	 */
	boolean supportsTokenMigration();

	/**
	 * Check whether this plugin's service has any migratable token data
	 *
	 * @return Whether or not there is token data to migrate
	 */
	boolean hasMigratableTokenData();

	/**
	 * Attempt to migrate any migratable token data to a Rave session
	 *
	 * @param listener Completion listener (null/success when done)
	 */
	void attemptTokenMigration(RaveCompletionListener listener);

	/**
	 * Returns the Rave Auth dictionary so that SDK interested classes can interact with it
	 * @return An object containing the Rave data
	 */
	Map<String, ?> getRaveAuthDictionary();

	/**
	 * Return the Rave Auth key so that SDK interested classes can find data inside Rave Auth
	 * @return String value of Rave Auth
	 */
	String getRaveAuthKey();

	/**
	 * Return a connection object to inform the SDK about connect state
	 *
	 * @param responseData JSON response data
	 * @throws JSONException On malformed or unexpected JSON
	 */
	ConnectState mapConnectResponse(JSONObject responseData) throws JSONException;

	/**
	 * Give the plugin a way to map Rave achievement keys to its own
	 *
	 */
	void setAchievementKeyMap(Map<String, String> raveToPluginKeyMap);

	/**
	 * Mirror an achievement unlock to the plugin
	 *
	 */
	void mirrorUnlockAchievement(String raveKey, RaveCompletionListener completionListener);

	/**
	 * Give the plugin a way to map Rave leaderboard keys to its own
	 *
	 */
	void setLeaderboardKeyMap(Map<String, String> raveToPluginKeyMap);

	/**
	 * Mirror a score submission to the plugin
	 *
	 */
	void mirrorSubmitScore(String leaderboardKey, float score, RaveCompletionListener completionListener);

	/**
	 * Activity lifecycle method passthru
	 *
	 */
	void onStart(Activity activity);

	/**
	 * Activity lifecycle method passthru
	 *
	 */
	void onStop();

	/**
	 * Activity lifecycle method passthru
	 *
	 */
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	/**
	 * Activity lifecycle method passthru
	 *
	 */
	void onSaveInstanceState(Bundle outState);

	/**
	 * Start an activity using the latest scene context
	 *
	 */
	void startActivityForResult(Intent intent, int requestCode);

	/**
	 * Start an intent sender using the latest scene context
	 *
	 */
	void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException;

	/**
	 * Check if this plugin is ready. You may rely on the plugin's own state checking and include the "matched to a
	 * different Rave user" check by calling checkTokenUidMatchesRaveId, as well as provide your own custom
	 * checkReadiness logic here. This will be called at any time by the SDK and when it has an answer, fire the
	 * completion listener.
	 */
	void checkReadiness(@NonNull RaveAuthenticationManager.RaveReadinessListener listener);

	/**
	 * Checks whether the plugin found its own service on a device that actually had it
	 */
	boolean isServiceAvailable();

	/**
	 * Return the last readiness computation for this plugin
	 *
	 * @return Last plugin readiness state
	 */
	boolean getLastKnownReadiness();

	/**
	 * Attempt to execute this plugin's friends synchronization process.
	 * @param listener listener to fire on completion.
	 */
	void syncFriends(@NonNull RaveCompletionListener listener);

	/**
	 * Attempt to execute this plugin's contacts synchronization process.
	 * @param listener listener to fire on completion.
	 */
	void syncContacts(@NonNull RaveCompletionListener listener);

	/**
	 * Get the third party user id of currently connected user.
	 * @return Return the user id from the plugin
	 */
	String getCurrentUid();

	/**
	 * Enables or disables friends sync for this plugin.
	 */
	void setFriendsSyncEnabled(boolean enable);

	/**
	 * Retrieve information about the current state of the friends sync feature for
	 * this plugin.
	 */
	RaveFriendsSyncState getFriendsSyncState();

	/**
	 * Retrieve information about the last time friends sync took place.
	 */
	Date getLastFriendsSyncDate();

	/**
	 * Retrieve information about the last time contacts sync took place.
	 */
	Date getLastContactsSyncDate();
}
