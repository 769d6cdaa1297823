package co.midalor.sdk;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.TextView;

import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveAuthentication;
import co.midalor.sdk.core.RaveAuthenticationManager.RaveConflictResolutionPolicy;
import co.midalor.sdk.core.RaveAuthenticationManager.RaveTokenImportPolicy;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveSharingManager.RaveShareRequest;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.sdk.internal.core.RaveCoreFriends;
import co.midalor.sdk.test.FacebookTestSessionActivity;

import com.facebook.AccessToken;
import com.facebook.FacebookStandIn;
import com.facebook.login.LoginManager;
import com.google.android.gms.GoogleStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The connect plugins (Facebook, Google, Google+, Phonebook) signing in, connecting and
 * disconnecting through the SDK against the sign-in stand-ins and the backend stand-in.
 */
public class PluginsTest extends SdkTestCase {

	private static final String GPLUS_CLASS = "co.midalor.sdk.internal.plugin.RaveGplusConnectPlugin";

	@Before
	@After
	public void resetSignIns() {
		FacebookStandIn.reset();
		GoogleStandIn.reset();
	}

	/** How often the login system has run to its end (at the start, and on each onStart). */
	private final AtomicInteger loginRuns = new AtomicInteger();

	/**
	 * Registers the plugins as a game does before the start, starts, and waits until the login
	 * system has run for the start and for the activity's onStart.
	 */
	private void start(String... plugins) {
		for (String plugin : plugins) {
			RaveAuthentication.registerConnectPlugin(plugin);
		}
		((RaveCoreAuthentication) MidaLor.authenticationManager).setLoginSystemRunListener(e -> loginRuns.incrementAndGet());
		initialize();
		waitUntil(() -> loginRuns.get() >= 2);
	}

	/** The game's activity starts again; waits until the login system has run for it. */
	private void restart() {
		int runs = loginRuns.get();
		MidaLor.onStart(activity);
		waitUntil(() -> loginRuns.get() > runs);
	}

	private static String sid() {
		return ((RaveCoreAuthentication) MidaLor.authenticationManager).getMetaUser().getSid();
	}

	private static RaveConnectPlugin plugin(String keyName) {
		return (RaveConnectPlugin) RaveAuthentication.getConnectPlugin(keyName);
	}

	private static boolean ready(String keyName) {
		AtomicReference<Boolean> ready = new AtomicReference<>();
		MidaLor.checkReadinessOf(keyName, (isReady, e) -> ready.set(isReady));
		waitUntil(() -> ready.get() != null);
		return ready.get();
	}

	/** Logs out and waits for the guest that follows. */
	private static void logOut() {
		String raveId = MidaLor.getCurrentUser().getRaveId();
		MidaLor.logOut(null);
		waitUntil(() -> sid() != null && !raveId.equals(MidaLor.getCurrentUser().getRaveId()));
	}

	@Test
	public void facebookLogsInConnectsAndDisconnects() {
		start("Facebook");
		// another player, whose Facebook account is a friend of Fay's
		FacebookStandIn.setSignedInAccount("Bo", "fb-2", "fb-token-2");
		backend.addExternalAccount("facebook", "fb-token-2", "fb-2", "Bo");
		assertOk(call(l -> MidaLor.loginWith("Facebook", l)));
		String bo = MidaLor.getCurrentUser().getRaveId();
		logOut();

		FacebookStandIn.setSignedInAccount("Fay", "fb-1", "fb-token");
		backend.addExternalAccount("facebook", "fb-token", "fb-1", "Fay");
		backend.addExternalFriends("facebook", "fb-1", "fb-2");
		String guest = MidaLor.getCurrentUser().getRaveId();
		assertOk(call(l -> MidaLor.loginWith("Facebook", l)));
		// the guest itself is connected
		assertEquals(guest, MidaLor.getCurrentUser().getRaveId());
		assertTrue(MidaLor.isAuthenticated());
		assertEquals("fb-1", MidaLor.getCurrentUser().getFacebookId());
		assertEquals("fb-token", RaveAuthentication.getCurrentTokenFrom("Facebook"));
		assertTrue(ready("Facebook"));
		// the friend sync after the login sent the token: Bo is a Facebook contact now
		waitUntil(() -> {
			call(l -> MidaLor.contactsManager.updateAll(l));
			for (RaveContact contact : MidaLor.contactsManager.getAll()) {
				if (bo.equals(contact.getRaveId()) && contact.isFacebook()) {
					return true;
				}
			}
			return false;
		});

		// a disconnect policy that refuses keeps the connection
		MidaLor.authenticationManager.setDisconnectPolicyFor("Facebook", (key, callback) -> callback.finishDisconnectHandling(false, null));
		assertTrue(call(l -> MidaLor.disconnectFrom("Facebook", l)) instanceof RaveCanceledException);
		assertEquals("fb-token", RaveAuthentication.getCurrentTokenFrom("Facebook"));
		MidaLor.authenticationManager.setDisconnectPolicyFor("Facebook", null);
		assertOk(call(l -> MidaLor.disconnectFrom("Facebook", l)));
		assertNull(RaveAuthentication.getCurrentTokenFrom("Facebook"));
		assertNull(MidaLor.getCurrentUser().getFacebookId());
		assertFalse(ready("Facebook"));
	}

	@Test
	public void googleConnectsAndLogsInAgainAfterLogOut() {
		start("Google");
		GoogleStandIn.setSignedInAccount("Gus", "g-1", "g-token");
		GoogleStandIn.setEmail("gus@example.com");
		backend.addExternalAccount("google_id", "g-token", "g-1", "Gus");
		assertOk(call(l -> MidaLor.connectTo("Google", l)));
		String gus = MidaLor.getCurrentUser().getRaveId();
		assertEquals("g-1", MidaLor.getCurrentUser().getGoogleId());
		assertNotNull(RaveAuthentication.getCurrentTokenFrom("Google"));
		assertTrue(ready("Google"));

		// logging out logs the plugins out; logging in again finds the account the link belongs to
		logOut();
		assertNull(RaveAuthentication.getCurrentTokenFrom("Google"));
		assertOk(call(l -> MidaLor.loginWith("Google", l)));
		assertEquals(gus, MidaLor.getCurrentUser().getRaveId());
		assertTrue(MidaLor.isAuthenticated());
	}

	@Test
	public void googlePlusRegisteredByClassNameSignsInThroughTheAccountChooser() {
		start(GPLUS_CLASS);
		GoogleStandIn.setSignedInAccount("Gil", "gp-1", "gp-token");
		GoogleStandIn.setEmail("gil@example.com");
		backend.addExternalAccount("gplus", "gp-token", "gp-1", "Gil");
		Intent chosen = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "gil@example.com");
		assertOk(call(l -> {
			MidaLor.connectTo("Google+", l);
			plugin("Google+").onActivityResult(49404, Activity.RESULT_OK, chosen);
		}));
		assertEquals("gp-1", MidaLor.getCurrentUser().getGooglePlusId());
		assertEquals("gp-token", RaveAuthentication.getCurrentTokenFrom("Google+"));
		assertTrue(ready("Google+"));
		// with no content URL set, the share falls back to the store listing
		AtomicReference<List<RaveShareRequest>> shared = new AtomicReference<>();
		assertOk(call(l -> {
			MidaLor.sharingManager.shareVia("Google+", Collections.emptyList(), "Play", "Join me", (r, e) -> { shared.set(r); l.onComplete(e); });
			plugin("Google+").onActivityResult(49406, Activity.RESULT_OK, null);
		}));
		assertEquals(1, shared.get().get(0).getRequestIds().size());

		assertOk(call(l -> MidaLor.disconnectFrom("Google+", l)));
		assertNull(RaveAuthentication.getCurrentTokenFrom("Google+"));
		assertNull(MidaLor.getCurrentUser().getGooglePlusId());
		// a share with recipients once disconnected reports an error
		AtomicReference<RaveException> refused = new AtomicReference<>();
		plugin("Google+").share(Collections.singletonList("gp-2"), "Play", "Join me", (r, u, e) -> refused.set(e));
		assertNotNull(refused.get());
	}

	/** The phone's contacts: one with the e-mail address of a player, one without. */
	public static class PhoneContacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] {"bo@example.com"});
			cursor.addRow(new Object[] {"nobody@example.com"});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void phonebookConnectsWithThePermissionAndSendsTheContactsEmails() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		start("Phonebook");
		assertOk(call(l -> MidaLor.authenticationManager.signUpWithEmail("bo@example.com", "secret", l)));
		assertFalse(ready("Phonebook"));
		assertOk(call(l -> MidaLor.connectTo("Phonebook", l)));
		assertNotNull(RaveAuthentication.getCurrentTokenFrom("Phonebook"));
		assertTrue(ready("Phonebook"));
		// the friend sync sends the e-mail addresses: the player among them becomes a contact
		assertOk(call(l -> MidaLor.friendsManager.startFriendSyncFor("Phonebook", l)));
		assertOk(call(l -> MidaLor.contactsManager.updateAll(l)));
		// (the contacts cache is written after updateAll reports)
		waitUntil(() -> {
			List<RaveContact> contacts = MidaLor.contactsManager.getAll();
			return contacts.size() == 1 && "bo".equals(contacts.get(0).getDisplayName());
		});

		assertOk(call(l -> MidaLor.disconnectFrom("Phonebook", l)));
		assertNull(RaveAuthentication.getCurrentTokenFrom("Phonebook"));
		assertFalse(ready("Phonebook"));
	}

	@Test
	public void aCancelledSignInReportsCanceled() {
		start("Facebook");
		String guest = MidaLor.getCurrentUser().getRaveId();
		// no Facebook account signed in: the login screen is cancelled
		Object result = call(l -> MidaLor.loginWith("Facebook", l));
		assertTrue(String.valueOf(result), result instanceof RaveCanceledException);
		assertNull(RaveAuthentication.getCurrentTokenFrom("Facebook"));
		assertEquals(guest, MidaLor.getCurrentUser().getRaveId());
		assertTrue(MidaLor.isLoggedInAsGuest());
	}

	@Test
	public void aConnectConflictTakesThePolicysPath() {
		start("Facebook", "Google");
		GoogleStandIn.setSignedInAccount("Gus", "g-1", "g-token");
		GoogleStandIn.setEmail("gus@example.com");
		backend.addExternalAccount("google_id", "g-token", "g-1", "Gus");
		FacebookStandIn.setSignedInAccount("Fay", "fb-1", "fb-token");
		backend.addExternalAccount("facebook", "fb-token", "fb-1", "Fay");
		assertOk(call(l -> MidaLor.connectTo("Google", l)));
		String gus = MidaLor.getCurrentUser().getRaveId();
		logOut();
		assertOk(call(l -> MidaLor.loginWith("Facebook", l)));
		String fay = MidaLor.getCurrentUser().getRaveId();

		// Fay connects the Google account that is Gus's: the policy decides
		List<RaveConflictResolutionPolicy.ConflictType> conflicts = new ArrayList<>();
		RaveException refusal = new RaveException("refused");
		RaveConflictResolutionPolicy refuse = (pluginKeyName, type, error, callback) -> {
			conflicts.add(type);
			callback.conflictHandlingComplete(refusal);
		};
		assertEquals(refusal, call(l -> RaveAuthentication.connectTo("Google", refuse, l)));
		assertEquals(Collections.singletonList(RaveConflictResolutionPolicy.ConflictType.PluginAccountAlreadyAssociatedWithRaveAccount), conflicts);
		assertEquals(fay, MidaLor.getCurrentUser().getRaveId());
		assertNull(MidaLor.getCurrentUser().getGoogleId());

		// the default policy hands the conflict to the merge policy, which merges Fay into Gus
		MidaLor.setMergePolicy((mergeUser, listener) -> listener.onComplete(gus.equals(mergeUser.getRaveId())));
		assertOk(call(l -> MidaLor.connectTo("Google", l)));
		assertEquals(gus, MidaLor.getCurrentUser().getRaveId());
		assertEquals("g-1", MidaLor.getCurrentUser().getGoogleId());
		assertEquals("fb-1", MidaLor.getCurrentUser().getFacebookId());
	}

	@Test
	public void aFacebookTokenTheGameAlreadyHasIsImportedAsThePolicySays() {
		FacebookStandIn.setSignedInAccount("Fay", "fb-1", "fb-token");
		backend.addExternalAccount("facebook", "fb-token", "fb-1", "Fay");
		// the game signed in to Facebook itself on an earlier run: the Facebook SDK holds the token
		LoginManager.getInstance().logInWithReadPermissions(null, Collections.singletonList("email"));
		// a policy that declines, set before the start
		MidaLor.authenticationManager.setTokenImportPolicyFor("Facebook", new RaveTokenImportPolicy() {
			@Override
			public boolean shouldImportToken(String pluginKeyName) {
				return false;
			}

			@Override
			public void performPostImportAction(String pluginKeyName, RaveCompletionListener callback) {
				callback.onComplete(null);
			}
		});
		start("Facebook");
		restart();
		assertNull(RaveAuthentication.getCurrentTokenFrom("Facebook"));
		assertNull(MidaLor.getCurrentUser().getFacebookId());

		// the default policy imports it for a guest, and connects it
		MidaLor.authenticationManager.setTokenImportPolicyFor("Facebook", null);
		restart();
		assertEquals("fb-1", MidaLor.getCurrentUser().getFacebookId());
		assertEquals("fb-token", RaveAuthentication.getCurrentTokenFrom("Facebook"));
	}

	@Test
	public void theLiveContactsDecoratorSyncsWhenTheFacebookFriendsChange() {
		RaveSettings.set(RaveSettings.Facebook.AlwaysUseLiveContacts, true);
		// no sync falls due by the interval during the test
		RaveSettings.set(RaveSettings.General.ContactsUpdateInterval, 86400);
		start("Facebook");
		FacebookStandIn.setSignedInAccount("Fay", "fb-1", "fb-token");
		FacebookStandIn.addFriend("fb-2", "Bo");
		// a friend listed twice is still one friend
		FacebookStandIn.addFriend("fb-2", "Bo");
		backend.addExternalAccount("facebook", "fb-token", "fb-1", "Fay");
		assertOk(call(l -> MidaLor.loginWith("Facebook", l)));
		RaveCoreFriends friends = (RaveCoreFriends) MidaLor.friendsManager;

		friends.tryFriendsSyncAll(e -> { });
		waitUntil(() -> plugin("Facebook").getLastFriendsSyncDate() != null);
		Date first = plugin("Facebook").getLastFriendsSyncDate();
		// the same friends: no sync
		AtomicReference<Object> done = new AtomicReference<>();
		friends.tryFriendsSyncAll(e -> done.set(OK));
		waitUntil(() -> done.get() != null);
		assertEquals(first, plugin("Facebook").getLastFriendsSyncDate());
		// a new friend: synced again
		FacebookStandIn.addFriend("fb-3", "Cy");
		friends.tryFriendsSyncAll(e -> { });
		waitUntil(() -> !first.equals(plugin("Facebook").getLastFriendsSyncDate()));
	}

	@Test
	public void facebookTestSessionActivityKeepsTheNormalAndTheSpecialSession() throws Exception {
		RaveSettings.set(RaveSettings.Facebook.ApplicationId, "fb-app");
		FacebookStandIn.setSignedInAccount("Fay", "fb-1", "fb-token");
		// a game starts the screen by an explicit intent: the manifest declares it
		Context app = RuntimeEnvironment.getApplication();
		app.getPackageManager().getActivityInfo(new ComponentName(app, FacebookTestSessionActivity.class), 0);
		FacebookTestSessionActivity screen = Robolectric.buildActivity(FacebookTestSessionActivity.class).setup().get();
		// the status label, then the buttons: normal session, special session, clear
		ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		TextView status = (TextView) layout.getChildAt(0);
		assertEquals("No Session Found", status.getText().toString());

		layout.getChildAt(1).performClick();
		waitUntil(() -> status.getText().toString().equals("Default Session Exists"));
		layout.getChildAt(2).performClick();
		waitUntil(() -> status.getText().toString().equals("Special Session Exists"));
		assertEquals("fb-token", FacebookTestSessionActivity.getSpecialFacebookToken(screen));
		assertNull(AccessToken.getCurrentAccessToken());
		layout.getChildAt(3).performClick();
		assertEquals("No Session Found", status.getText().toString());
		assertNull(FacebookTestSessionActivity.getSpecialFacebookToken(screen));
	}
}
