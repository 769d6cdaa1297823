package co.midalor.sdk;

import android.net.Uri;

import co.midalor.sdk.core.RaveAuthentication;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveContactsManager.RaveContactsFilter;
import co.midalor.sdk.core.RaveFriend;
import co.midalor.sdk.core.RaveFriendsManager.RaveFriendRequest;
import co.midalor.sdk.core.RaveSharingManager.RaveShareRequest;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUserReference;

import com.facebook.FacebookStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.*;

public class SocialTest extends SdkTestCase {

	/**
	 * Friend list key; the same string is put into the paths of raw backend requests, so the SDK
	 * and the other players address one list.
	 */
	private static final String FRIENDS = "global._friend";
	/**
	 * Follow list key, used both by the followers manager and in the raw "/me/following/" path.
	 */
	private static final String FOLLOW = "global._follow";
	/**
	 * A second application id; players registered under it are told apart from this game's players
	 * by the by-application contact queries.
	 */
	private static final String OTHER_APP = "fedcba9876543210fedcba9876543210";

	@After
	public void resetFacebook() {
		FacebookStandIn.reset();
	}

	/** Starts the SDK, which logs in its guest, and waits for the guest's session. */
	private void start() {
		initialize();
		// The session id is polled on the authentication manager until it is set, before tests
		// that depend on it run.
		waitForSession();
	}

	/** Registers the Facebook plugin, starts the SDK and connects its guest to Facebook as "amy". */
	private void startWithFacebook() {
		// The plugin is registered before the SDK starts.
		RaveAuthentication.registerConnectPlugin("Facebook");
		start();
		FacebookStandIn.setSignedInAccount("amy", "fb-amy", "tok-amy");
		backend.addExternalAccount("facebook", "tok-amy", "fb-amy", "amy");
		assertOk(call(l -> MidaLor.connectTo("Facebook", l)));
	}

	private static String me() {
		return MidaLor.getCurrentUser().getRaveId();
	}

	/** Another player, driven on the backend directly: the SDK holds one session at a time. */
	private final class Player {
		final String uuid;
		final String sid;

		/**
		 * The JSON is built by concatenation, so name must not contain quotes; the device
		 * identifier "d-" plus name gives each player its own device.
		 */
		Player(String name, String app) {
			String head = "{\"app\":{\"uuid\":\"" + app + "\"},\"device\":{\"identifier\":\"d-" + name + "\"},\"user\":{";
			uuid = request(null, "POST", "/auth/register", head + "\"username\":\"" + name + "\",\"email\":\"" + name + "@example.com\"}}").optString("uuid");
			// The new uuid is then used to open a session, whose sid authenticates every later
			// send().
			sid = request(null, "POST", "/auth/sessions", head + "\"uuid\":\"" + uuid + "\"}}").optString("sid");
		}

		JSONObject send(String method, String path, String body) {
			// Sends the request as this player by passing its sid.
			return request(sid, method, path, body);
		}
	}

	/** A player of this game linked to a Facebook account that amy is friends with. */
	private Player facebookFriend(String name) {
		Player p = new Player(name, APP_ID);
		backend.addExternalAccount("facebook", "tok-" + name, "fb-" + name, name);
		// The player links its own Facebook token through its session, so the backend ties "fb-"
		// plus name to this player's uuid.
		p.send("POST", "/me/facebook", "{\"facebook\":{\"token\":\"tok-" + name + "\"}}");
		backend.addExternalFriends("facebook", "fb-amy", "fb-" + name);
		FacebookStandIn.addFriend("fb-" + name, name);
		return p;
	}

	/** One request to the backend for the session's user; returns the "data" object. */
	private JSONObject request(String sid, String method, String path, String body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(backend.getUrl() + "/v5" + path).openConnection();
			c.setRequestMethod(method);
			// Register and session creation pass null, since no session exists yet.
			if (sid != null) {
				c.setRequestProperty("Sid", sid);
			}
			// Output is enabled even for an empty body; the claim and token calls send "" and
			// write zero bytes.
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			// getInputStream throws on an error status, which lands in the catch and fails the
			// test.
			JSONObject reply = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
			// A reply carrying an "error" field fails with the whole reply as the message.
			assertFalse(reply.toString(), reply.has("error"));
			// A reply without a "data" object also throws and is turned into a test failure below.
			return reply.getJSONObject("data");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static List<String> ids(List<? extends RaveUser> users) {
		List<String> out = new ArrayList<>();
		for (RaveUser u : users) {
			out.add(u.getRaveId());
		}
		return out;
	}

	private static List<RaveUser> users(List<RaveContact> contacts) {
		List<RaveUser> out = new ArrayList<>();
		for (RaveContact c : contacts) {
			out.add(c.getUser());
		}
		return out;
	}

	private static List<String> names(List<RaveContact> contacts) {
		List<String> out = new ArrayList<>();
		for (RaveContact c : contacts) {
			out.add(c.getDisplayName());
		}
		return out;
	}

	/**
	 * Copies then sorts, so lists whose order the tests don't assert can be compared.
	 */
	private static List<String> sorted(String... ids) {
		List<String> out = new ArrayList<>(Arrays.asList(ids));
		Collections.sort(out);
		return out;
	}

	private static Object errorCode(Object result) {
		// Anything that is not a RaveException, OK included, is returned unchanged, so comparing
		// it to a code fails the assertion instead of throwing a cast error.
		return result instanceof RaveException ? ((RaveException) result).getErrorCode() : result;
	}

	/**
	 * sent picks the sent list, otherwise the received one; the callback sets the list before
	 * completing the listener, so it is filled when call() returns.
	 */
	private List<RaveFriendRequest> friendRequests(boolean sent) {
		AtomicReference<List<RaveFriendRequest>> list = new AtomicReference<>();
		assertOk(call(l -> {
			if (sent) {
				MidaLor.friendsManager.fetchSentFriendRequests(FRIENDS, (r, e) -> { list.set(r); l.onComplete(e); });
			} else {
				MidaLor.friendsManager.fetchReceivedFriendRequests(FRIENDS, (r, e) -> { list.set(r); l.onComplete(e); });
			}
		}));
		return list.get();
	}

	private List<String> friends(String listKey) {
		// The list is refreshed from the server first, then read from the local query.
		assertOk(call(l -> MidaLor.friendsManager.updateFriendsList(listKey, l)));
		return ids(MidaLor.friendsManager.friendsListQuery(listKey).get());
	}

	private List<RaveContact> external(RaveContactsFilter filter) {
		AtomicReference<List<RaveContact>> list = new AtomicReference<>();
		// Fetches Facebook contacts through the given filter, returning them as the listener saw
		// them.
		assertOk(call(l -> MidaLor.contactsManager.fetchExternalFrom("Facebook", filter, (c, e) -> { list.set(c); l.onComplete(e); })));
		return list.get();
	}

	@Test
	public void contactsAreAddedFetchedByApplicationAndDeleted() {
		// bob plays this game; cat is registered under the other application.
		start();
		Player bob = new Player("bob", APP_ID);
		Player cat = new Player("cat", OTHER_APP);
		// bob is added by username, cat as a phone book contact by her email address.
		assertOk(call(l -> MidaLor.contactsManager.addContactsByUsername(Arrays.asList("bob"), l)));
		assertOk(call(l -> MidaLor.contactsManager.addPhoneBookContactsByEmail(Arrays.asList("cat@example.com"), l)));
		assertOk(call(MidaLor.contactsManager::updateAll));
		// the cache stores the fetched contacts in the background
		waitUntil(() -> MidaLor.contactsManager.getAll().size() == 2);
		// bob counts as a MidaLor contact while cat, added by email, counts as an email contact.
		assertTrue(MidaLor.contactsManager.getContactByRaveId(bob.uuid).isMidaLor());
		assertTrue(MidaLor.contactsManager.getContactByRaveId(cat.uuid).isEmail());

		// Each application filter returns only the players of that application: bob for this game,
		// cat for the other.
		assertOk(call(MidaLor.contactsManager::updateAllUsingThisApplication));
		assertEquals(Arrays.asList(bob.uuid), ids(users(MidaLor.contactsManager.getAllUsingThisApplication())));
		assertOk(call(l -> MidaLor.contactsManager.updateAllUsingApplication(OTHER_APP, l)));
		assertEquals(Arrays.asList(cat.uuid), ids(users(MidaLor.contactsManager.getAllUsingApplication(OTHER_APP))));

		assertOk(call(l -> MidaLor.contactsManager.deleteContact(bob.uuid, l)));
		// The cache loses bob at once; no update is called between the delete and this read.
		assertEquals(Arrays.asList(cat.uuid), ids(users(MidaLor.contactsManager.getAll())));
		assertOk(call(MidaLor.contactsManager::updateAllUsingThisApplication));
		assertTrue(MidaLor.contactsManager.getAllUsingThisApplication().isEmpty());

		// with no connect plugin registered, calls through the plugins still answer
		AtomicReference<List<?>> none = new AtomicReference<>();
		assertOk(call(l -> MidaLor.contactsManager.fetchExternalFromAll(RaveContactsFilter.INCLUDE_ALL, (c, e) -> { none.set(c); l.onComplete(e); })));
		assertTrue(none.get().isEmpty());
		assertOk(call(l -> MidaLor.sharingManager.share(Collections.emptyList(), "Play", "Join me", (r, e) -> { none.set(r); l.onComplete(e); })));
		assertTrue(none.get().isEmpty());
		// Friend sync needs a registered Facebook plugin, so both managers report an error here.
		assertTrue(call(l -> MidaLor.contactsManager.startFriendSyncFor("Facebook", l)) instanceof RaveException);
		assertTrue(call(l -> MidaLor.friendsManager.startFriendSyncFor("Facebook", l)) instanceof RaveException);
	}

	@Test
	public void facebookContactsAndFiltersTellPlayersFromOtherFriends() {
		startWithFacebook();
		// bob is a Facebook friend of amy who plays this game; dan is only a Facebook friend with
		// no player behind him.
		Player bob = facebookFriend("bob");
		FacebookStandIn.addFriend("fb-dan", "dan");
		// Friend sync is started before the Facebook contacts are updated.
		assertOk(call(l -> MidaLor.contactsManager.startFriendSyncFor("Facebook", l)));
		assertTrue(MidaLor.contactsManager.isFriendSyncEnabled("Facebook"));
		assertOk(call(MidaLor.contactsManager::updateFacebook));
		List<RaveContact> facebook = MidaLor.contactsManager.getFacebook();
		// Only bob comes back as a Facebook contact; dan has no user on the backend.
		assertEquals(Arrays.asList(bob.uuid), ids(users(facebook)));
		assertTrue(facebook.get(0).isFacebook());
		// The contact keeps its Facebook id under the plugin key "Facebook".
		assertEquals("fb-bob", facebook.get(0).getExternalIds().get("Facebook"));

		// INCLUDE_ALL returns bob and dan, EXCLUDE_USING_APP drops the player bob,
		// INCLUDE_ONLY_USING_APP keeps only him.
		assertEquals(Arrays.asList("bob", "dan"), names(external(RaveContactsFilter.INCLUDE_ALL)));
		assertEquals(Arrays.asList("dan"), names(external(RaveContactsFilter.EXCLUDE_USING_APP)));
		assertEquals(Arrays.asList("bob"), names(external(RaveContactsFilter.INCLUDE_ONLY_USING_APP)));

		// Stopping takes no listener and is checked right after.
		MidaLor.contactsManager.stopFriendSyncFor("Facebook");
		assertFalse(MidaLor.contactsManager.isFriendSyncEnabled("Facebook"));
	}

	@Test
	public void friendRequestsAreCancelledAcceptedRejectedAndFriendsRemoved() {
		start();
		Player bob = new Player("bob", APP_ID);
		Player cat = new Player("cat", APP_ID);
		// The request names bob by username; the sent list then reports him by uuid.
		assertOk(call(l -> MidaLor.friendsManager.sendFriendRequest(FRIENDS, RaveUserReference.byUsername("bob"), l)));
		List<RaveFriendRequest> sent = friendRequests(true);
		assertEquals(Arrays.asList(bob.uuid), ids(sent));
		assertNotNull(sent.get(0).getDate());
		// Cancelling by uuid empties the sent list.
		assertOk(call(l -> MidaLor.friendsManager.cancelFriendRequest(FRIENDS, bob.uuid, l)));
		assertTrue(friendRequests(true).isEmpty());

		// bob and cat each send me a request through their own sessions.
		bob.send("POST", "/me/friends/" + FRIENDS + "/requests", "{\"friend_uuid\":\"" + me() + "\"}");
		cat.send("POST", "/me/friends/" + FRIENDS + "/requests", "{\"friend_uuid\":\"" + me() + "\"}");
		// Both lists are sorted because the received order is not asserted.
		assertEquals(sorted(bob.uuid, cat.uuid), sorted(ids(friendRequests(false)).toArray(new String[0])));
		// Accepting bob and rejecting cat both take the requests off the received list, but only
		// bob becomes a friend.
		assertOk(call(l -> MidaLor.friendsManager.acceptFriendRequest(FRIENDS, bob.uuid, l)));
		assertOk(call(l -> MidaLor.friendsManager.rejectFriendRequest(FRIENDS, cat.uuid, l)));
		assertTrue(friendRequests(false).isEmpty());
		assertEquals(Arrays.asList(bob.uuid), friends(FRIENDS));
		RaveFriend friend = MidaLor.friendsManager.friendsListQuery(FRIENDS).get().get(0);
		// A friend made by request has the single source "gg", unlike "facebook" for a synced
		// friend.
		assertEquals(Arrays.asList("gg"), friend.getSources());

		assertOk(call(l -> MidaLor.friendsManager.removeFriend(FRIENDS, bob.uuid, l)));
		assertTrue(friends(FRIENDS).isEmpty());
	}

	@Test
	public void friendRequestTokensBefriendWhoeverClaimsThem() {
		start();
		Player bob = new Player("bob", APP_ID);
		Player cat = new Player("cat", APP_ID);
		AtomicReference<String> token = new AtomicReference<>();
		// Creates my token for "app._friend"; cat then claims it through her own session.
		assertOk(call(l -> MidaLor.friendsManager.createFriendRequestTokenForList("app._friend", (t, e) -> { token.set(t); l.onComplete(e); })));
		cat.send("POST", "/me/friends/requests/" + token.get() + "/claim", "");
		String bobsToken = bob.send("POST", "/me/friends/app._friend/requests/token", "").optString("token");
		assertOk(call(l -> MidaLor.friendsManager.claimFriendRequestToken(bobsToken, l)));
		// The assertion expects cat, whose claim came first, before bob.
		assertEquals(Arrays.asList(cat.uuid, bob.uuid), friends("app._friend"));
		// a player can't claim their own token
		assertEquals(700, errorCode(call(l -> MidaLor.friendsManager.claimFriendRequestToken(token.get(), l))));
	}

	@Test
	public void friendSyncFillsTheSyncListsUntilItIsStopped() {
		startWithFacebook();
		Player bob = facebookFriend("bob");
		// Starting sync with amy's Facebook friend bob fills the friends list with him and sets
		// his source to "facebook".
		assertOk(call(l -> MidaLor.friendsManager.startFriendSyncFor("Facebook", l)));
		assertTrue(MidaLor.friendsManager.isFriendSyncEnabled("Facebook"));
		assertEquals(Arrays.asList(bob.uuid), friends(FRIENDS));
		assertEquals(Arrays.asList("facebook"), MidaLor.friendsManager.friendsListQuery(FRIENDS).get().get(0).getSources());
		// The same sync also puts bob into my following list for FOLLOW.
		assertOk(call(l -> MidaLor.followersManager.updateFollowingList(FOLLOW, l)));
		assertEquals(Arrays.asList(bob.uuid), ids(MidaLor.followersManager.followingListQuery(FOLLOW).get()));

		MidaLor.friendsManager.stopFriendSyncFor("Facebook");
		assertFalse(MidaLor.friendsManager.isFriendSyncEnabled("Facebook"));
	}

	@Test
	public void liveContactsDecoratorSyncsNewFacebookContactsBeforeTheyAreFetched() {
		// The setting is made before the SDK starts.
		RaveSettings.set(RaveSettings.Facebook.AlwaysUseLiveContacts, true);
		startWithFacebook();
		Player bob = facebookFriend("bob");
		assertOk(call(l -> MidaLor.contactsManager.startFriendSyncFor("Facebook", l)));
		assertOk(call(MidaLor.contactsManager::updateAll));
		// After the first sync bob is the only contact.
		waitUntil(() -> MidaLor.contactsManager.getAll().size() == 1);
		// the last sync is recent, but the decorator sees the Facebook friends change
		Player cat = facebookFriend("cat");
		assertOk(call(MidaLor.contactsManager::updateAll));
		waitUntil(() -> MidaLor.contactsManager.getAll().size() == 2);
		// Sorted because the order of the two contacts is not asserted.
		assertEquals(sorted(bob.uuid, cat.uuid), sorted(ids(users(MidaLor.contactsManager.getAll())).toArray(new String[0])));
	}

	@Test
	public void followingAndFollowersLists() {
		start();
		Player bob = new Player("bob", APP_ID);
		assertOk(call(l -> MidaLor.followersManager.followUser(FOLLOW, RaveUserReference.byUsername("bob"), l)));
		bob.send("POST", "/me/following/" + FOLLOW, "{\"followed_uuids\":[\"" + me() + "\"]}");
		assertOk(call(l -> MidaLor.followersManager.updateFollowingList(FOLLOW, l)));
		assertEquals(Arrays.asList(bob.uuid), ids(MidaLor.followersManager.followingListQuery(FOLLOW).get()));
		assertOk(call(l -> MidaLor.followersManager.updateFollowersList(FOLLOW, l)));
		assertEquals(Arrays.asList(bob.uuid), ids(MidaLor.followersManager.followersListQuery(FOLLOW).get()));

		// Unfollowing by uuid, then refreshing, leaves the following list empty.
		assertOk(call(l -> MidaLor.followersManager.unfollowUser(FOLLOW, bob.uuid, l)));
		assertOk(call(l -> MidaLor.followersManager.updateFollowingList(FOLLOW, l)));
		assertTrue(MidaLor.followersManager.followingListQuery(FOLLOW).get().isEmpty());
	}

	@Test
	public void sharingInvitesChosenFacebookFriendsThroughThePlugin() {
		// The invite URL is set before start; emptying it later makes sharing via Facebook fail.
		RaveSettings.set(RaveSettings.Facebook.AppInviteURL, "https://game.example/invite");
		startWithFacebook();
		facebookFriend("bob");
		FacebookStandIn.addFriend("fb-dan", "dan");
		// With bob playing and dan not, this list holds only dan.
		List<RaveContact> notPlaying = external(RaveContactsFilter.EXCLUDE_USING_APP);
		AtomicReference<List<RaveShareRequest>> results = new AtomicReference<>();
		// One result per plugin asked: Facebook, with one request id for the one contact.
		assertOk(call(l -> MidaLor.sharingManager.share(notPlaying, "Play", "Join me", (r, e) -> { results.set(r); l.onComplete(e); })));
		assertEquals(1, results.get().size());
		assertEquals("Facebook", results.get().get(0).getPluginKeyName());
		assertEquals(1, results.get().get(0).getRequestIds().size());
		// no contact has an id of a plugin, so no plugin is asked
		assertOk(call(l -> MidaLor.sharingManager.share(Collections.emptyList(), "Play", "Join me", (r, e) -> { results.set(r); l.onComplete(e); })));
		assertTrue(results.get().isEmpty());

		// shareVia names the plugin directly and gives the same one request id.
		assertOk(call(l -> MidaLor.sharingManager.shareVia("Facebook", notPlaying, "Play", "Join me", (r, e) -> { results.set(r); l.onComplete(e); })));
		assertEquals(1, results.get().get(0).getRequestIds().size());
		RaveSettings.set(RaveSettings.Facebook.AppInviteURL, "");
		// With the invite URL now empty, the share is reported as an error.
		assertTrue(call(l -> MidaLor.sharingManager.shareVia("Facebook", notPlaying, "Play", "Join me", (r, e) -> l.onComplete(e))) instanceof RaveException);
		// A plugin key that isn't registered also yields an error.
		assertTrue(call(l -> MidaLor.sharingManager.shareVia("Nowhere", notPlaying, "Play", "Join me", (r, e) -> l.onComplete(e))) instanceof RaveException);
	}

	@Test
	public void externalIdOfTheShareThatBroughtTheInstallStaysUntilCleared() {
		// The deferred link is set before start; its referral parameter is "4242".
		FacebookStandIn.setDeferredAppLinkUri(Uri.parse("https://game.example/invite?referral=4242"));
		RaveAuthentication.registerConnectPlugin("Facebook");
		start();
		// The id arrives asynchronously after start, so it is polled for.
		waitUntil(() -> MidaLor.sharingManager.getExternalIdForShareInstall("Facebook") != null);
		assertEquals("4242", MidaLor.sharingManager.getExternalIdForShareInstall("Facebook"));
		MidaLor.sharingManager.clearExternalIdForShareInstall("Facebook");
		// After clearing, no id is returned for Facebook.
		assertNull(MidaLor.sharingManager.getExternalIdForShareInstall("Facebook"));
	}

	@Test
	public void requestsCheckTheirTargetListAndNetwork() {
		start();
		Player bob = new Player("bob", APP_ID);
		// Sending a friend request to myself and following myself both give code 700.
		assertEquals(700, errorCode(call(l -> MidaLor.friendsManager.sendFriendRequest(FRIENDS, RaveUserReference.byRaveId(me()), l))));
		assertEquals(700, errorCode(call(l -> MidaLor.followersManager.followUser(FOLLOW, RaveUserReference.byRaveId(me()), l))));
		// No user is registered with this id, which the 201 answer below relies on.
		String unknown = "0123456789abcdef0123456789abcdef";
		assertEquals(201, errorCode(call(l -> MidaLor.friendsManager.sendFriendRequest(FRIENDS, RaveUserReference.byRaveId(unknown), l))));
		// a user the server doesn't know is reported, not dropped
		assertTrue(call(l -> MidaLor.friendsManager.sendFriendRequest("app._friend", RaveUserReference.byUsername("nobody"), l)) instanceof RaveException);
		assertTrue(call(l -> MidaLor.followersManager.followUser(FOLLOW, RaveUserReference.byUsername("nobody"), l)) instanceof RaveException);
		// bob exists but is not a friend, so removing him gives 404.
		assertEquals(404, errorCode(call(l -> MidaLor.friendsManager.removeFriend(FRIENDS, bob.uuid, l))));
		// "bob" is a username, not a uuid, so removal fails.
		assertTrue(call(l -> MidaLor.friendsManager.removeFriend(FRIENDS, "bob", l)) instanceof RaveException);
		// An empty list key is reported as an error.
		assertTrue(call(l -> MidaLor.followersManager.updateFollowersList("", l)) instanceof RaveException);

		setNetwork(false);
		// With the network off, the refresh fails with RaveNoNetworkException.
		assertTrue(call(l -> MidaLor.friendsManager.updateFriendsList(FRIENDS, l)) instanceof RaveNoNetworkException);
	}
}
