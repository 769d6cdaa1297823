/*
 * Supplies the default behaviour for connect plugins, so a subclass overrides only what its
 * service supports; the rest either does nothing, returns false or null, or completes its listener
 * at once. Per-plugin data such as cached tokens, the friends-sync switch and sync times is read
 * and written through the core authentication's plugin persistence manager, always namespaced by
 * getKeyName(). Activity launches go through the top non-dialog scene view when one exists, and
 * otherwise through a proxy launch with a one-shot result listener. Readiness is worked out
 * asynchronously: checks run in order, and the result is cached in lastKnownReadiness.
 */
package co.midalor.sdk.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveAuthentication;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveContactsManager;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.internal.RaveSafeCallbackExecutor;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.sdk.internal.core.RaveCoreFriends;
import co.midalor.sdk.ui.ProxyResultListener;
import co.midalor.sdk.ui.SceneContextView;
import co.midalor.util.logger.RaveLog;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RaveConnectPluginBase implements RaveConnectPlugin
{
	private static final String TAG = "RaveConnectPlugin";

	private static final String KEY_SHOULD_SYNC_FRIENDS = "ShouldSyncFriends";
	private static final String KEY_LAST_FRIENDS_SYNC = "LastFriendsSync";
	private static final String KEY_LAST_CONTACTS_SYNC = "LastContactsSync";

	/**
	 * Cached readiness result. It is set false by logOut and by every failing readiness check, and
	 * set to the match result at the end of checkReadiness.
	 */
	protected boolean lastKnownReadiness = false;

	@Override
	public void initialize(Context context) {
		// no-op
	}

	/**
	 * Completing with a null exception reports success while supplying no token, so callers never
	 * wait on a plugin without token support.
	 */
	@Override
	public void getNewToken(@NonNull RaveCompletionListener listener)
	{
		//By default complete immediately to say there's no token support
		listener.onComplete(null);
	}

	@Override
	public String getCurrentToken()
	{
		// Delegates to the typed variant, so a subclass that overrides only
		// getCurrentToken(RaveTokenType) also changes this one.
		return getCurrentToken(RaveTokenType.ACCESS);
	}

	@Override
	public String getCurrentToken(RaveTokenType type)
	{
		//By default return null to say there's no token support
		return null;
	}

	@Override
	public void logOut()
	{
		lastKnownReadiness = false;

		// The cast requires the SDK's authentication manager to be a RaveCoreAuthentication; any
		// other type throws ClassCastException. The same cast is used by every persistence helper
		// in this class.
		RaveCoreAuthentication authentication = (RaveCoreAuthentication) MidaLor.authenticationManager;
		// Clears data stored under this plugin's key name, which is the same namespace that the
		// sync switch and sync dates below are saved in.
		authentication.getPluginPersistenceManager().clearPluginData(getKeyName());
	}

	@Override
	public boolean supportsShare()
	{
		return false;
	}

	@Override
	public void share(List<String> contactIds, String subject, String message, RaveConnectPluginShareRequestsListener listener)
	{
		//By default do nothing
	}

	@Override
	public boolean supportsPost()
	{
		return false;
	}

	@Override
	public void post(String subject, String message, @Nullable String pathToImage, RaveCompletionListener listener)
	{
		//By default do nothing
	}

	@Override
	public boolean supportsExternalContacts()
	{
		return false;
	}

	@Override
	public void fetchExternalContacts(@NonNull RaveContactsManager.RaveContactsListener listener)
	{
		return;
	}

	@Override
	public String getShareInstallId()
	{
		return null;
	}

	@Override
	public boolean supportsShareInstalled()
	{
		return false;
	}

	@Override
	public void useTokenForRaveUpgrade(String tokenString)
	{

	}

	@Override
	public boolean hasMigratableTokenData() {
		return false;
	}

	@Override
	public void attemptTokenMigration(RaveCompletionListener listener) {
		// The listener must not be null; it is completed at once with no error.
		listener.onComplete(null);
	}

	@Override
	public boolean supportsTokenMigration()
	{
		return false;
	}

	@Override
	public Map<String, ?> getRaveAuthDictionary()
	{
		return null;
	}

	@Override
	public String getRaveAuthKey()
	{
		return null;
	}

	@Override
	public ConnectState mapConnectResponse(JSONObject responseData) throws JSONException {
		return null;
	}

	@Override
	public void setAchievementKeyMap(Map<String, String> raveKeyToPluginKeyMap)
	{

	}

	@Override
	public void mirrorUnlockAchievement(String achievementKey, RaveCompletionListener completionListener)
	{

	}

	@Override
	public void setLeaderboardKeyMap(Map<String, String> raveKeyToPluginKeyMap)
	{

	}

	@Override
	public void mirrorSubmitScore(String leaderboardKey, float score, RaveCompletionListener completionListener)
	{

	}

	@Override
	public String getThirdPartySource() {
		return null;
	}

	@Override
	public void onStart(Activity activity) {
		// Intentional no-op
	}

	@Override
	public void onStop() {
		// Intentional no-op
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Intentional no-op
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{

	}

	@Override
	public void startActivityForResult(final Intent intent, final int requestCode)
	{
		// Read before the branch but used only on the proxy path; a null activity fails only when
		// no scene view is available.
		final Activity activity = MidaLor.getManager().getCurrentActivity();

		SceneContextView v = MidaLor.getManager().getSceneViewManager().getTopNonDialogView();
		// With a scene view on top, the launch goes straight through its scene context and no
		// proxy listener is registered here.
		if (v != null)
		{
			//No proxying needed - launch from the current SceneContext
			v.getSceneContext().startActivityForResult(intent, requestCode);
		}
		else
		{
			//Add a proxy activity result interceptor and launch the activity through the proxy
			if (activity == null)
			{
				throw new RuntimeException("No context available!");
			}
			// Every proxied result is forwarded to this plugin's onActivityResult, including
			// results for other request codes. The listener removes itself only once a result
			// carrying the code of this launch arrives.
			ProxyResultListener listener = new ProxyResultListener() {
				@Override
				public void onActivityResult(int proxiedRequestCode, int resultCode, Intent data)
				{
					RaveConnectPluginBase.this.onActivityResult(proxiedRequestCode, resultCode, data);
					
					if (requestCode==proxiedRequestCode)
					{
						RaveSceneContext.removeProxyResultListener(this);
					}
				}
			};
			// The listener is registered before the launch, so it is already in place when the
			// proxied result is delivered.
			RaveSceneContext.addProxyResultListener(listener);
			RaveSceneContext.startProxyActivityForResult(activity, intent, requestCode);
		}
	}

	@Override
	public void startIntentSenderForResult(final IntentSender intent, final int requestCode, Intent fillInIntent, final int flagsMask, final int flagsValues, final int extraFlags) throws IntentSender.SendIntentException
	{
		final Activity activity = MidaLor.getManager().getCurrentActivity();

		SceneContextView v = MidaLor.getManager().getSceneViewManager().getTopNonDialogView();
		if (v != null)
		{
			//No proxying needed - launch from the current SceneContext
			v.getSceneContext().startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
		}
		else
		{
			//Add a proxy activity result interceptor and launch the intent sender through the proxy
			if (activity == null)
			{
				throw new RuntimeException("No context available!");
			}

			ProxyResultListener listener = new ProxyResultListener() {
				@Override
				public void onActivityResult(int proxiedRequestCode, int resultCode, Intent data)
				{
					RaveConnectPluginBase.this.onActivityResult(proxiedRequestCode, resultCode, data);

					if (requestCode == proxiedRequestCode)
					{
						RaveSceneContext.removeProxyResultListener(this);
					}
				}
			};

			RaveSceneContext.addProxyResultListener(listener);
			RaveSceneContext.startProxyIntentSenderForResult(MidaLor.getManager().getCurrentActivity(), intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
		}
	}

	/**
	 * A version below the minimum throws and stops the plugin; a version above the verified
	 * maximum only logs a warning; equal values pass both checks. The messages print the current
	 * version as its packed integer (for example 5002001) but print the bounds as the original
	 * strings.
	 */
	protected void checkSDKVersion(String currentPluginVersion, String minSupportedVersion, String maxVerifiedVersion) {
		int currentVersion = versionToInt(currentPluginVersion);
		int minSupportedVersionInt = versionToInt(minSupportedVersion);
		int maxVerifiedVersionInt = versionToInt(maxVerifiedVersion);

		if (currentVersion < minSupportedVersionInt) {
			throw new RuntimeException(getKeyName() + " SDK version [" + currentVersion + "] is below minimum " +
					"supported version of [" + minSupportedVersion + "]");
		}

		if (currentVersion > maxVerifiedVersionInt) {
			RaveLog.w(TAG, getKeyName() + " SDK version [" + currentVersion + "] is newer than the latest verified " +
					"version of [" + maxVerifiedVersion + "]");
		}
	}

	/**
	 * Packs a version as major*1000000 + minor*1000 + patch, dropping everything from the first
	 * '-'. For example, "12.3.4-rc1" becomes 12 * 1000000 + 3 * 1000 + 4 = 12003004, and "7"
	 * becomes 7000000 because missing parts count as zero. Minor and patch must stay below 1000
	 * for the packed values to order correctly, and a non-numeric part throws
	 * NumberFormatException.
	 */
	protected int versionToInt(String versionString) {
		int version = 0;
		String[] sections = versionString.split("\\-");  // remove beta, rc, etc
		String[] tokens = sections[0].split("\\.");

		version += Integer.parseInt(tokens[0]) * 1000000;
		if (tokens.length > 1)
			version += Integer.parseInt(tokens[1]) * 1000;
		if (tokens.length > 2)
			version += Integer.parseInt(tokens[2]);

		return version;
	}

	/**
	 * Tokens are stored under this plugin's key name, so plugins sharing a token key do not
	 * collide.
	 */
	protected void cacheToken(String key, String value) {
		RaveCoreAuthentication authentication = (RaveCoreAuthentication) MidaLor.authenticationManager;
		authentication.getPluginPersistenceManager().cacheToken(getKeyName(), key, value);
	}

	protected String getCachedToken(String key) {
		RaveCoreAuthentication authentication = (RaveCoreAuthentication) MidaLor.authenticationManager;
		return authentication.getPluginPersistenceManager().getCachedToken(getKeyName(), key);
	}

	@Override
	public boolean getLastKnownReadiness() {
		return lastKnownReadiness;
	}

	@Override
	public void checkReadiness(@NonNull RaveAuthenticationManager.RaveReadinessListener listener) {

		// Every outcome below, whether early or asynchronous, is reported through this wrapped
		// listener rather than through the raw one.
		RaveAuthenticationManager.RaveReadinessListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);

		RaveLog.d(TAG, "Checking readiness of " + getDisplayName());
			
		// The cheap local checks run first and return synchronously; only a logged-in session with
		// a current user reaches the asynchronous connect-state fetch.
		if (!MidaLor.isLoggedIn())
		{
			//If we're not logged in, we're certainly not ready
			RaveLog.d(TAG, "Not ready - not logged in");
			lastKnownReadiness = false;
			safeListener.onComplete(false, null);
			return;
		}

		final RaveUser currentUser = MidaLor.getCurrentUser();
		if (currentUser == null)
		{
			//If we don't have a user, we're certainly not ready
			RaveLog.d(TAG, "Not ready - no user");
			lastKnownReadiness = false;
			safeListener.onComplete(false, null);
			return;
		}

		// The callback's isConnected, userId and raveException are not read; the decision rests on
		// getConnectedId and getCurrentToken, evaluated once the fetch completes.
		RaveAuthentication.fetchConnectStateOf(getKeyName(), (isConnected, userId, raveException) -> {
			if (getConnectedId(currentUser) == null)
			{
				//We have no connected ID, so we're not ready
				RaveLog.d(TAG, "Not ready - no connected ID");
				lastKnownReadiness = false;
				safeListener.onComplete(false, null);
				return;
			}

			if (getCurrentToken() == null)
			{
				//If we have no token, we're certainly not ready
				RaveLog.d(TAG, "Not ready - no token");
				lastKnownReadiness = false;
				safeListener.onComplete(false, null);
				return;
			}

			//A default implementation where we assume that our connected ID is valid
			RaveLog.d(TAG, "Checking for UID match");
			// The final answer comes from the overridable UID match, and its exception is passed
			// through to the caller unchanged.
			checkTokenUidMatchesRaveId(currentUser, (matches, exception) -> {

				RaveLog.d(TAG, "Matches = " + matches);

				//Continue by returning the result of the UID match check
				lastKnownReadiness = matches;
				safeListener.onComplete(matches, exception);
			});
		});
	}

	protected interface UIDMatchListener {
		void onCompletion(boolean matches, RaveException exception);
	}


	/**
	 * The default reports a match and sets readiness true itself. checkReadiness then sets
	 * lastKnownReadiness again from the reported value.
	 */
	protected void checkTokenUidMatchesRaveId(RaveUser currentUser, UIDMatchListener listener) {
		//The default implementation assumes a match
		lastKnownReadiness = true;
		listener.onCompletion(true, null);
	}

	/**
	 * With no third-party source this returns null, so a plugin that keeps the default
	 * getThirdPartySource is never ready unless this method is overridden.
	 */
	protected String getConnectedId(RaveUser currentUser)
	{
		//By default, assume third party auth only
		if (this.getThirdPartySource() == null)
			return null;

		return currentUser.getThirdPartyId();
	}

	@Override
	public boolean isServiceAvailable()
	{
		return true;
	}

	/**
	 * The default sync does no work: it stamps the current time as the last friends sync and
	 * reports success.
	 */
	@Override
	public void syncFriends(@NonNull RaveCompletionListener listener) {
		saveLastFriendsSyncDate();
		listener.onComplete(null);
	}

	@Override
	public void syncContacts(@NonNull RaveCompletionListener listener) {
		saveLastContactsSyncDate();
		listener.onComplete(null);
	}

	@Override
	public String getCurrentUid()
	{
		return null;
	}


	@Override
	public void setFriendsSyncEnabled(boolean enable) {
		RaveCoreAuthentication authentication = (RaveCoreAuthentication) MidaLor.authenticationManager;
		authentication.getPluginPersistenceManager().savePluginData(getKeyName(), KEY_SHOULD_SYNC_FRIENDS, enable);
	}

	/**
	 * Three states come from one stored boolean: no stored value gives DEFAULT, true gives ENABLED
	 * and false gives DISABLED.
	 */
	@Override
	public RaveFriendsSyncState getFriendsSyncState()
	{
		RaveCoreAuthentication authentication = (RaveCoreAuthentication) MidaLor.authenticationManager;
		boolean hasState = authentication.getPluginPersistenceManager().containsPluginData(getKeyName(), KEY_SHOULD_SYNC_FRIENDS);

		if (!hasState) {
			return RaveFriendsSyncState.DEFAULT;
		}

		boolean isEnabled = authentication.getPluginPersistenceManager().getPluginDataBoolean(getKeyName(), KEY_SHOULD_SYNC_FRIENDS, false);
		if (isEnabled) {
			return RaveFriendsSyncState.ENABLED;
		}

		return RaveFriendsSyncState.DISABLED;
	}

	@Override
	public Date getLastFriendsSyncDate()
	{
		return getSavedDateForKey(KEY_LAST_FRIENDS_SYNC);
	}

	@Override
	public Date getLastContactsSyncDate()
	{
		return getSavedDateForKey(KEY_LAST_CONTACTS_SYNC);
	}

	protected Date getSavedDateForKey(String key)
	{
		RaveCoreAuthentication authentication = (RaveCoreAuthentication) MidaLor.authenticationManager;
		// -1 marks "never saved"; real values are epoch milliseconds written by
		// saveCurrentDateForKey.
		long lastSyncTime = authentication.getPluginPersistenceManager().getPluginDataLong(getKeyName(), key, -1);
		if (lastSyncTime == -1)
		{
			return null;
		}

		return new Date(lastSyncTime);
	}

	protected void saveLastFriendsSyncDate()
	{
		saveCurrentDateForKey(KEY_LAST_FRIENDS_SYNC);
	}

	protected void saveLastContactsSyncDate()
	{
		saveCurrentDateForKey(KEY_LAST_CONTACTS_SYNC);
	}

	protected void saveCurrentDateForKey(String key)
	{
		RaveCoreAuthentication authentication = (RaveCoreAuthentication) MidaLor.authenticationManager;
		authentication.getPluginPersistenceManager().savePluginData(getKeyName(), key, new Date().getTime());
	}

	/**
	 * Fails immediately when there is no token, without contacting the friends manager. Otherwise
	 * it posts the contact-list ids read from the given setting, together with this plugin's auth
	 * key and dictionary.
	 */
	protected void doSyncContactLists(String settingKey, @NonNull RaveCompletionListener listener)
	{
		if (getCurrentToken() == null) {
			listener.onComplete(new RaveException("No token available"));
			return;
		}

		List<String> contactListIds = RaveSettings.getAsList(settingKey);

		RaveCoreFriends friendsManager = (RaveCoreFriends)MidaLor.friendsManager;
		friendsManager.postContactListSync(getRaveAuthKey(), getRaveAuthDictionary(), contactListIds, new RaveCompletionListener() {
			@Override
			public void onComplete(RaveException e) {
				// Only a successful post records a sync time, and the time recorded is the friends
				// sync date; the listener is completed in both cases.
				if (e == null) {
					saveLastFriendsSyncDate();
				}

				listener.onComplete(e);
			}
		});
	}
}
