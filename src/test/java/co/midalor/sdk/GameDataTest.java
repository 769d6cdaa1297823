/*
 * Exercises leaderboards, achievements, gifts and app data keys end to end, with each test
 * defining its server data and then calling start to bring up the SDK and a guest session. The
 * private helpers build players on one device: named turns the current guest into a personalized
 * user, nextGuest logs out until a different guest has a session, account and signIn move between
 * email accounts, and submitToServer polls until the server has ranked a score. Asynchronous calls
 * are wrapped in call, mostly checked with assertOk, so each step has finished before the next
 * begins. The Facebook account set by one test is cleared after it.
 */
package co.midalor.sdk;

import android.os.Bundle;

import co.midalor.sdk.core.RaveAchievement;
import co.midalor.sdk.core.RaveAuthentication;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveGift;
import co.midalor.sdk.core.RaveGiftRequest;
import co.midalor.sdk.core.RaveGiftsManager;
import co.midalor.sdk.core.RaveLeaderboard;
import co.midalor.sdk.core.RaveLeaderboardsRequest;
import co.midalor.sdk.core.RaveScore;
import co.midalor.sdk.core.RaveSharingManager;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.internal.core.RaveContactImpl;
import co.midalor.sdk.internal.core.RaveCoreAppDataKeys;
import co.midalor.sdk.internal.net.action.v2.me.GetLeaderboardScores;
import co.midalor.sdk.internal.plugin.RavePhonebookConnectPlugin;
import co.midalor.sdk.internal.util.BundleUtils;

import com.facebook.FacebookStandIn;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Leaderboards, achievements, gifts and app data keys, run from the SDK's start against the
 * backend stand-in. Several players are played in turn on the one device, logging out between them.
 */
public class GameDataTest extends SdkTestCase {

	/**
	 * An id that matches no user; sending to it yields the message "User not found", and
	 * acceptGiftById refuses it as a gift id.
	 */
	private static final String NOBODY = "0000000000000000000000000000dead";

	@After
	public void resetFacebook() {
		// Clears any account set with FacebookStandIn.setSignedInAccount, so a later test does not
		// begin already signed in to Facebook.
		FacebookStandIn.reset();
	}

	/** Starts the SDK and waits for the guest's server session. */
	private void start() {
		initialize();
		waitForSession();
	}

	/** Gives the current guest a username (a personalized player) and returns its id. */
	private String named(String username) {
		RaveUsersManager.RaveUserChanges changes = new RaveUsersManager.RaveUserChanges();
		changes.username = username;
		// pushUserChanges reports changed fields and an error; only the error is passed to the
		// completion listener, so a failed rename fails the test here.
		assertOk(call(l -> MidaLor.usersManager.pushUserChanges(changes, (fields, e) -> l.onComplete(e))));
		return MidaLor.getCurrentUser().getRaveId();
	}

	/** Logs out and waits for the next guest. */
	private void nextGuest() {
		// The old id is captured first because isLoggedIn alone is also true for the user who is
		// logging out; the wait below needs a different id.
		String raveId = MidaLor.getCurrentUser().getRaveId();
		assertOk(call(MidaLor::logOut));
		waitUntil(() -> MidaLor.isLoggedIn() && !raveId.equals(MidaLor.getCurrentUser().getRaveId()));
		// The new guest's session comes after the id changes, so the next server call must not
		// start before it.
		waitForSession();
	}

	/** Signs up an email account, signs in to it and returns its id. */
	private String account(String email) {
		assertOk(call(l -> MidaLor.authenticationManager.signUpWithEmail(email, "secret", l)));
		// Every account uses the same password, so signIn can return to it later by email alone.
		return signIn(email);
	}

	/**
	 * Signs in and waits until the current id differs from the one before and a session exists,
	 * then returns the new id; signing in to the user who is already current would make the wait
	 * never end.
	 */
	private String signIn(String email) {
		String raveId = MidaLor.getCurrentUser().getRaveId();
		assertOk(call(l -> MidaLor.authenticationManager.signInWithEmail(email, "secret", l)));
		waitUntil(() -> !raveId.equals(MidaLor.getCurrentUser().getRaveId()));
		waitForSession();
		return MidaLor.getCurrentUser().getRaveId();
	}

	/** Submits a personalized player's score and waits until the server ranks it. */
	private void submitToServer(String key, int score) {
		assertOk(call(l -> MidaLor.leaderboardsManager.submitScore(key, score, l)));
		// The submit can complete before the server ranks the score, and getGlobalPosition stays
		// null until it does, so the update is retried until a position appears.
		waitUntil(() -> call(l -> MidaLor.leaderboardsManager.updateLeaderboard(key, l)) == OK
				&& MidaLor.leaderboardsManager.getGlobalPosition(key) != null);
	}

	/** Scores as "user:score@position", the guest's injected one as "guest:...". */
	private static List<String> scores(List<RaveScore> scores) {
		List<String> out = new ArrayList<>();
		for (RaveScore s : scores) {
			// A score from the fixed id prints as "guest", others by id; a guest's 40 at rank 2
			// prints "guest:40@2", alice's 50 at rank 1 "<alice id>:50@1".
			String who = s.getUserRaveId().equals("00000000000000000000000000000000") ? "guest" : s.getUserRaveId();
			out.add(who + ":" + s.getScore() + "@" + s.getPosition());
		}
		return out;
	}

	/**
	 * Adapts a gift operation's four-part result to call: the succeeded ids and messages go into
	 * the given references and the error decides call's result; the failed ids are dropped, and
	 * each use overwrites what the previous one stored.
	 */
	private Object giftResult(AtomicReference<List<String>> succeeded, AtomicReference<List<String>> messages,
			Consumer<RaveGiftsManager.RaveGiftResultListener> operation) {
		return call(l -> operation.accept((ok, failed, msgs, e) -> {
			succeeded.set(ok);
			messages.set(msgs);
			l.onComplete(e);
		}));
	}

	// ---- leaderboards

	@Test
	public void leaderboardsRankScoresByTheRequestsKinds() {
		// The boolean's effect shows in the next test: of 30, 40 and 20, "best" keeps 40 and
		// "fast" keeps 20.
		backend.defineLeaderboard("best", "Best", false);
		backend.defineLeaderboard("fast", "Fast", true);
		start();
		String alice = named("alice");
		assertOk(call(MidaLor.leaderboardsManager::updateLeaderboards));
		assertEquals(2, MidaLor.leaderboardsManager.getLeaderboards().size());
		submitToServer("best", 30);
		// A fresh guest becomes bob, the board's second player; alice's score stays on the server.
		nextGuest();
		String bob = named("bob");
		submitToServer("best", 50);
		assertEquals(Integer.valueOf(50), MidaLor.leaderboardsManager.getHighScore("best"));
		// Bob's 50 beats alice's 30, and with no contacts yet he also heads his friends board.
		assertEquals(Integer.valueOf(1), MidaLor.leaderboardsManager.getGlobalPosition("best"));
		assertEquals(Integer.valueOf(1), MidaLor.leaderboardsManager.getFriendsPosition("best"));

		RaveLeaderboard best = MidaLor.leaderboardsManager.getLeaderboard("best");
		assertOk(call(l -> best.updateGlobalScores(1, 10, l)));
		assertEquals(Arrays.asList(bob + ":50@1", alice + ":30@2"), scores(best.getGlobalScores(1, 10)));
		// Page 2 with a page size of 1 starts at position 2, so it holds alice's 30 alone.
		assertOk(call(l -> best.updateGlobalScores(2, 1, l)));
		assertEquals(Arrays.asList(alice + ":30@2"), scores(best.getGlobalScores(2, 1)));
		// With one neighbour each way around bob at position 1, nothing lies above him, so the
		// list is bob and alice below.
		assertOk(call(l -> best.updateMyGlobalScoresAdjacent(1, l)));
		assertEquals(Arrays.asList(bob + ":50@1", alice + ":30@2"), scores(best.getMyGlobalScoresAdjacent(1)));
		// Before alice is added as a contact, the friends board holds only bob.
		assertOk(call(l -> best.updateFriendsScores(1, 10, l)));
		assertEquals(Arrays.asList(bob + ":50@1"), scores(best.getFriendsScores(1, 10)));
		assertOk(call(l -> MidaLor.contactsManager.addContactsByUsername(Arrays.asList("alice"), l)));
		// After adding alice by username, she appears on bob's friends board at position 2.
		assertOk(call(l -> best.updateMyFriendsScores(10, l)));
		assertEquals(Arrays.asList(bob + ":50@1", alice + ":30@2"), scores(best.getMyFriendsScores(10)));

		// a scores request for another version keeps it when stored and restored as actions are
		GetLeaderboardScores request = new GetLeaderboardScores();
		request.setLeaderboardKey("best");
		request.setVersion(2);
		Bundle stored = new Bundle();
		stored.putSerializable("ACTION_PARAM", request);
		// The request goes through serializeBundle and deserializeBundle; comparing getPath checks
		// the restored copy builds the same path from its key and version.
		Bundle restored = BundleUtils.deserializeBundle(BundleUtils.serializeBundle(stored));
		assertEquals(request.getPath(), ((GetLeaderboardScores) restored.getSerializable("ACTION_PARAM")).getPath());
	}

	@Test
	public void aGuestsHighScoreFollowsTheBoardsOrderAndOutlivesARestart() {
		backend.defineLeaderboard("best", "Best", false);
		backend.defineLeaderboard("fast", "Fast", true);
		start();
		assertOk(call(MidaLor.leaderboardsManager::updateLeaderboards));
		// Each score goes to both boards, three submits per board, all by the same guest.
		for (int score : new int[] {30, 40, 20}) {
			assertOk(call(l -> MidaLor.leaderboardsManager.submitScore("best", score, l)));
			assertOk(call(l -> MidaLor.leaderboardsManager.submitScore("fast", score, l)));
		}
		assertEquals(Integer.valueOf(40), MidaLor.leaderboardsManager.getHighScore("best"));
		assertEquals(Integer.valueOf(20), MidaLor.leaderboardsManager.getHighScore("fast"));
		// Destroying, reconfiguring and starting again must still report 40 and 20, so the high
		// scores are read back after the restart.
		MidaLor.destroy();
		configure();
		start();
		assertEquals(Integer.valueOf(40), MidaLor.leaderboardsManager.getHighScore("best"));
		assertEquals(Integer.valueOf(20), MidaLor.leaderboardsManager.getHighScore("fast"));
	}

	@Test
	public void aGuestsLocalScoreIsRankedAmongTheServersScores() {
		backend.defineLeaderboard("best", "Best", false);
		start();
		String alice = named("alice");
		submitToServer("best", 50);
		nextGuest();
		String bob = named("bob");
		submitToServer("best", 30);
		// A third guest, who never becomes a named player, submits 40 below.
		nextGuest();
		assertOk(call(MidaLor.leaderboardsManager::updateLeaderboards));
		assertOk(call(l -> MidaLor.leaderboardsManager.submitScore("best", 40, l)));
		RaveLeaderboard best = MidaLor.leaderboardsManager.getLeaderboard("best");
		assertOk(call(l -> best.updateGlobalScores(1, 10, l)));
		// The guest's 40 is placed between alice's 50 and bob's 30, moving bob from 2 to 3.
		assertEquals(Arrays.asList(alice + ":50@1", "guest:40@2", bob + ":30@3"), scores(best.getGlobalScores(1, 10)));
		assertOk(call(l -> best.updateMyGlobalScoresAdjacent(1, l)));
		assertEquals(Arrays.asList(alice + ":50@1", "guest:40@2", bob + ":30@3"), scores(best.getMyGlobalScoresAdjacent(1)));
		// The new 60 reorders the list already fetched without another update: the guest moves to
		// 1 and alice and bob each drop one place.
		assertOk(call(l -> MidaLor.leaderboardsManager.submitScore("best", 60, l)));
		assertEquals(Arrays.asList("guest:60@1", alice + ":50@2", bob + ":30@3"), scores(best.getGlobalScores(1, 10)));
	}

	@Test
	public void aPlayersLocalHighScoreKeepsTheServersPositionOnLaterPages() {
		backend.defineLeaderboard("best", "Best", false);
		start();
		named("ben");
		submitToServer("best", 500);
		nextGuest();
		named("ann");
		submitToServer("best", 300);
		nextGuest();
		String cy = named("cy");
		submitToServer("best", 100);
		RaveLeaderboard best = MidaLor.leaderboardsManager.getLeaderboard("best");
		// With a page size of 2, page 2 starts at position 3, so it holds only cy's 100.
		assertOk(call(l -> best.updateGlobalScores(2, 2, l)));
		assertEquals(Arrays.asList(cy + ":100@3"), scores(best.getGlobalScores(2, 2)));
		// The player's own page of size 2 keeps the server's position 3 for cy rather than
		// numbering from the page start.
		assertOk(call(l -> best.updateMyGlobalScores(2, l)));
		assertEquals(Arrays.asList(cy + ":100@3"), scores(best.getMyGlobalScores(2)));
	}

	@Test
	public void scoresAreMirroredToThePluginsTheLeaderboardsSettingNames() {
		backend.defineLeaderboard("best", "Best", false);
		List<String> mirrored = new ArrayList<>();
		// The plugin's mirrorSubmitScore only records the key and the score cast to int.
		RaveAuthentication.registerConnectPlugin(new RavePhonebookConnectPlugin() {
			@Override
			public void mirrorSubmitScore(String leaderboardKey, float score, RaveCompletionListener listener) {
				mirrored.add(leaderboardKey + ":" + (int) score);
			}
		});
		// The Leaderboards mirror setting names "Phonebook", so a submitted score reaches this
		// plugin; exactly one entry is expected.
		RaveSettings.set(RaveSettings.DataMirror.Leaderboards, "Phonebook");
		start();
		named("alice");
		assertOk(call(l -> MidaLor.leaderboardsManager.submitScore("best", 30, l)));
		assertEquals(Arrays.asList("best:30"), mirrored);
	}

	@Test
	public void unknownKeysAreRefused() {
		backend.defineLeaderboard("best", "Best", false);
		backend.defineAchievement("first", "First", "The first");
		start();
		assertOk(call(MidaLor.leaderboardsManager::updateLeaderboards));
		// An unknown key fails both a single-board update and a scores request.
		assertTrue(call(l -> MidaLor.leaderboardsManager.updateLeaderboard("nope", l)) instanceof RaveException);
		assertTrue(call(l -> MidaLor.leaderboardsManager.getLeaderboardScores(new RaveLeaderboardsRequest.LeaderboardsRequestBuilder()
				.key("nope").page(1).pageSize(10).listener(l).build())) instanceof RaveException);
		// Submitting to an unknown key still completes without an error, but nothing is stored:
		// board, high score and position all read null.
		assertOk(call(l -> MidaLor.leaderboardsManager.submitScore("nope", 10, l)));
		assertNull(MidaLor.leaderboardsManager.getLeaderboard("nope"));
		assertNull(MidaLor.leaderboardsManager.getHighScore("nope"));
		assertNull(MidaLor.leaderboardsManager.getGlobalPosition("nope"));
		// Unlocking an unknown achievement, unlike submitting a score, reports an error.
		assertTrue(call(l -> MidaLor.achievementsManager.unlockAchievement("nope", l)) instanceof RaveException);
		assertNull(MidaLor.achievementsManager.getAchievementByKey("nope"));
	}

	// ---- achievements

	@Test
	public void achievementsAreListedAndUnlocked() {
		backend.defineAchievement("first", "First", "The first");
		backend.defineAchievement("second", "Second", "The second");
		start();
		assertOk(call(MidaLor.achievementsManager::updateAchievements));
		List<RaveAchievement> all = MidaLor.achievementsManager.getAchievements();
		assertEquals(2, all.size());
		// Both achievements start locked.
		assertFalse(all.get(0).isUnlocked() || all.get(1).isUnlocked());
		assertOk(call(l -> MidaLor.achievementsManager.unlockAchievement("second", l)));
		// After unlocking "second" and updating again, the list still has two, with only "second"
		// unlocked and its description kept.
		assertOk(call(MidaLor.achievementsManager::updateAchievements));
		assertEquals(2, MidaLor.achievementsManager.getAchievements().size());
		assertFalse(MidaLor.achievementsManager.getAchievementByKey("first").isUnlocked());
		RaveAchievement second = MidaLor.achievementsManager.getAchievementByKey("second");
		assertTrue(second.isUnlocked());
		assertEquals("The second", second.getDescription());
	}

	// ---- gifts

	@Test
	public void giftsAndRequestsGoBetweenPlayers() {
		// "coin" has the second flag false, and getGiftTypeByKey("coin").canRequest() is false
		// below.
		backend.defineGiftType("life", "Life", true, true);
		backend.defineGiftType("coin", "Coin", true, false);
		start();
		String alice = account("alice@example.com");
		// Bob is the current user after this, so the gifts and requests below come from bob to
		// alice.
		account("bob@example.com");
		assertOk(call(MidaLor.giftsManager::updateGiftTypes));
		assertEquals(2, MidaLor.giftsManager.getGiftTypes().size());
		assertFalse(MidaLor.giftsManager.getGiftTypeByKey("coin").canRequest());
		AtomicReference<List<String>> succeeded = new AtomicReference<>();
		AtomicReference<List<String>> messages = new AtomicReference<>();
		assertOk(giftResult(succeeded, messages, l -> MidaLor.giftsManager.sendGiftWithKeyToUsers("life", Arrays.asList(alice), l)));
		assertEquals(Arrays.asList(alice), succeeded.get());
		String coin = MidaLor.giftsManager.getGiftTypeByKey("coin").getId();
		// The coin gift is sent by its type id instead of its key.
		assertOk(giftResult(succeeded, messages, l -> MidaLor.giftsManager.sendGiftToUsersById(coin, Arrays.asList(alice), l)));
		for (int i = 0; i < 3; i++) {
			assertOk(giftResult(succeeded, messages, l -> MidaLor.giftsManager.requestGiftWithKeyFromUsers("life", Arrays.asList(alice), l)));
		}

		// As alice, two gifts wait; accepting one and rejecting the other by id empties the cached
		// list without another update.
		signIn("alice@example.com");
		assertOk(call(MidaLor.giftsManager::updateGifts));
		List<RaveGift> gifts = MidaLor.giftsManager.getGifts();
		assertEquals(2, gifts.size());
		assertOk(call(l -> MidaLor.giftsManager.acceptGift(gifts.get(0), l)));
		assertOk(call(l -> MidaLor.giftsManager.rejectGiftById(gifts.get(1).getGiftId(), l)));
		assertTrue(MidaLor.giftsManager.getGifts().isEmpty());
		assertOk(call(MidaLor.giftsManager::updateGiftRequests));
		List<RaveGiftRequest> requests = MidaLor.giftsManager.getGiftRequests();
		assertEquals(3, requests.size());
		// The first request is granted with auto-send off, the second with it on, and the third is
		// ignored.
		RaveSettings.set(RaveSettings.General.AutoSendGiftOnGrantedRequest, false);
		assertOk(call(l -> MidaLor.giftsManager.grantGiftRequest(requests.get(0), l)));
		RaveSettings.set(RaveSettings.General.AutoSendGiftOnGrantedRequest, true);
		assertOk(call(l -> MidaLor.giftsManager.grantGiftRequest(requests.get(1), l)));
		assertOk(call(l -> MidaLor.giftsManager.ignoreGiftRequest(requests.get(2), l)));
		assertOk(call(MidaLor.giftsManager::updateGifts));
		assertOk(call(MidaLor.giftsManager::updateGiftRequests));
		assertTrue(MidaLor.giftsManager.getGifts().isEmpty() && MidaLor.giftsManager.getGiftRequests().isEmpty());

		// Back as bob, only one gift has arrived, of type "life": of the two grants, only one sent
		// bob a gift.
		signIn("bob@example.com");
		assertOk(call(MidaLor.giftsManager::updateGifts));
		assertEquals(1, MidaLor.giftsManager.getGifts().size());
		assertEquals("life", MidaLor.giftsManager.getGifts().get(0).getGiftTypeKey());
	}

	@Test
	public void externalGiftsReachThePlayersLinkedToTheContacts() {
		backend.defineGiftType("life", "Life", true, true);
		// The backend links Facebook id "fb-1", reached with "fb-token", to an external account
		// named Alice.
		backend.addExternalAccount("facebook", "fb-token", "fb-1", "Alice");
		RaveAuthentication.registerConnectPlugin("Facebook");
		start();
		// Connecting Facebook attaches fb-1 to the first guest; nextGuest then makes a different
		// guest the sender.
		FacebookStandIn.setSignedInAccount("Alice", "fb-1", "fb-token");
		assertOk(call(l -> MidaLor.connectTo("Facebook", l)));
		nextGuest();
		AtomicReference<List<RaveGiftsManager.RaveContactGiftResult>> reached = new AtomicReference<>();
		List<RaveContact> contacts = Arrays.asList(new RaveContactImpl("facebook", "fb-1", "Alice", null),
				new RaveContactImpl("facebook", "fb-9", "Stranger", null));
		// Results come in contact order: the first names the Facebook plugin and the linked id
		// fb-1, while the unlinked fb-9 gets no external ids.
		assertOk(call(l -> MidaLor.giftsManager.sendGiftWithKeyToContacts("life", contacts, (results, e) -> {
			reached.set(results);
			l.onComplete(e);
		})));
		assertEquals("Facebook", reached.get().get(0).getPluginKeyName());
		assertEquals(Arrays.asList("fb-1"), reached.get().get(0).getExternalIds());
		assertTrue(reached.get().get(1).getExternalIds().isEmpty());
	}

	@Test
	public void giftContentIsAttachedToShareRequestsAndDetachedOnce() {
		backend.defineGiftType("life", "Life", true, true);
		start();
		List<RaveSharingManager.RaveShareRequest> shares = Arrays.asList(
				new RaveSharingManager.RaveShareRequest("Facebook", Arrays.asList("req-1"), Arrays.asList("fb-1", "fb-2")));
		assertOk(call(l -> MidaLor.giftsManager.attachGiftWithKey("life", shares, l)));
		AtomicReference<String> key = new AtomicReference<>();
		// Looking up req-1 for Facebook gives back the key that was attached.
		assertOk(call(l -> MidaLor.giftsManager.fetchGiftKeyForExternalId("req-1", "Facebook", (k, e) -> {
			key.set(k);
			l.onComplete(e);
		})));
		assertEquals("life", key.get());
		// After detaching, the same lookup fails, so the content is handed out only once.
		assertOk(call(l -> MidaLor.giftsManager.detachGiftKeyForExternalId("req-1", "Facebook", (k, e) -> l.onComplete(e))));
		assertTrue(call(l -> MidaLor.giftsManager.fetchGiftKeyForExternalId("req-1", "Facebook", (k, e) -> l.onComplete(e))) instanceof RaveException);
	}

	@Test
	public void giftsToNobodyOrBeyondTheRulesAreRefused() {
		backend.defineGiftType("coin", "Coin", true, false);
		start();
		String me = MidaLor.getCurrentUser().getRaveId();
		AtomicReference<List<String>> succeeded = new AtomicReference<>();
		AtomicReference<List<String>> messages = new AtomicReference<>();
		// Both recipients fail with one message each, in order, yet the call itself completes
		// without an error.
		assertOk(giftResult(succeeded, messages, l -> MidaLor.giftsManager.sendGiftWithKeyToUsers("coin", Arrays.asList(NOBODY, me), l)));
		assertTrue(succeeded.get().isEmpty());
		assertEquals(Arrays.asList("User not found", "Cannot send to yourself"), messages.get());
		// A request of "coin" from the unknown id fails as a whole rather than per recipient.
		assertTrue(giftResult(succeeded, messages, l -> MidaLor.giftsManager.requestGiftWithKeyFromUsers("coin", Arrays.asList(NOBODY), l)) instanceof RaveException);
		// Twenty-one copies of the unknown id make the whole send fail, rather than giving
		// per-recipient messages as above.
		List<String> many = Collections.nCopies(21, NOBODY);
		assertTrue(giftResult(succeeded, messages, l -> MidaLor.giftsManager.sendGiftWithKeyToUsers("coin", many, l)) instanceof RaveException);
		assertTrue(call(l -> MidaLor.giftsManager.acceptGiftById(NOBODY, l)) instanceof RaveException);
	}

	// ---- app data keys

	@Test
	public void appDataKeysAreSelectedAndConflictsResolved() {
		start();
		String me = MidaLor.getCurrentUser().getRaveId();
		AtomicReference<Object> result = new AtomicReference<>();
		// The first fetch makes a key selected; its value is then read from getLastSelectedKey.
		assertOk(call(l -> MidaLor.appDataKeysManager.fetchSelected((k, e) -> l.onComplete((RaveException) e))));
		String first = MidaLor.appDataKeysManager.getLastSelectedKey();
		// Polls until fetchUserKey succeeds for this user before fetching the selection again.
		waitUntil(() -> call(l -> MidaLor.appDataKeysManager.fetchUserKey(me, (k, e) -> l.onComplete((RaveException) e))) == OK);
		assertOk(call(l -> MidaLor.appDataKeysManager.fetchSelected((k, e) -> {
			result.set(k);
			l.onComplete((RaveException) e);
		})));
		assertEquals(first, result.get());
		List<String> told = new ArrayList<>();
		// The observer receives the selected key and the unresolved keys; it is called once
		// without any change, with the current state.
		MidaLor.appDataKeysManager.setStateObserver((selected, unresolved) -> told.add(selected + " " + unresolved));
		waitUntil(() -> told.size() == 1);
		assertEquals(first + " []", told.get(0));

		// this device forgets its key, so a new local one meets the server's
		MidaLor.appDataKeysManager.clearCache();
		// The key is cast to RaveCoreAppDataKeys for updateStatus, which reports the clash:
		// nothing selected, with the new local key and the server's first key unresolved.
		assertOk(call(l -> ((RaveCoreAppDataKeys) MidaLor.appDataKeysManager).updateStatus(l)));
		assertEquals(2, told.size());
		// The entry starts with "null [", 6 characters, so the new 32-character key is read from
		// index 6 up to 38.
		String second = told.get(1).substring(6, 38);
		assertEquals("null [" + second + ", " + first + "]", told.get(1));
		// the local key stays the last selected one for offline reads
		assertEquals(second, MidaLor.appDataKeysManager.getLastSelectedKey());
		// Polls until fetchUserKey stops succeeding while the two keys clash.
		waitUntil(() -> call(l -> MidaLor.appDataKeysManager.fetchUserKey(me, (k, e) -> l.onComplete((RaveException) e))) != OK);
		assertOk(call(l -> MidaLor.appDataKeysManager.fetchUnresolved((keys, e) -> {
			result.set(new HashSet<>(keys));
			l.onComplete((RaveException) e);
		})));
		assertEquals(new HashSet<>(Arrays.asList(first, second)), result.get());

		// Selecting the first key resolves the clash, so the third notice is the first key with an
		// empty unresolved list.
		assertOk(call(l -> MidaLor.appDataKeysManager.selectKey(first, l)));
		assertOk(call(l -> ((RaveCoreAppDataKeys) MidaLor.appDataKeysManager).updateStatus(l)));
		assertEquals(Arrays.asList(first + " []", "null [" + second + ", " + first + "]", first + " []"), told);
		assertOk(call(l -> MidaLor.appDataKeysManager.fetchCurrentState((selected, rejected, unresolved, e) -> {
			result.set(selected + " " + rejected + " " + unresolved);
			l.onComplete((RaveException) e);
		})));
		// After selection, the state reads the first key selected, the new key rejected and
		// nothing unresolved, while both keys stay available.
		assertEquals(first + " [" + second + "] []", result.get());
		assertOk(call(l -> MidaLor.appDataKeysManager.fetchAvailable((keys, e) -> {
			result.set(new HashSet<>(keys));
			l.onComplete((RaveException) e);
		})));
		assertEquals(new HashSet<>(Arrays.asList(first, second)), result.get());
		// a new observer is told the current state
		MidaLor.appDataKeysManager.setStateObserver((selected, unresolved) -> told.add(selected + " " + unresolved));
		// The fourth entry comes from the new observer alone, since the state did not change.
		waitUntil(() -> told.size() == 4);
	}

	// ---- no network

	@Test
	public void withoutNetworkScoresAndKeysStayOnTheDevice() {
		backend.defineLeaderboard("best", "Best", false);
		backend.defineAchievement("first", "First", "The first");
		start();
		String alice = named("alice");
		assertOk(call(MidaLor.leaderboardsManager::updateLeaderboards));
		AtomicReference<String> key = new AtomicReference<>();
		assertOk(call(l -> MidaLor.appDataKeysManager.fetchSelected((k, e) -> l.onComplete((RaveException) e))));
		String selected = MidaLor.appDataKeysManager.getLastSelectedKey();
		// A key is selected before going offline so the offline read below has one to return.
		assertTrue(selected != null);

		setNetwork(false);
		// Offline, fetchSelected still returns the stored key; unlocking an achievement fails with
		// RaveNoNetworkException, but a score submit succeeds and raises the local high score.
		assertOk(call(l -> MidaLor.appDataKeysManager.fetchSelected((k, e) -> {
			key.set(k);
			l.onComplete((RaveException) e);
		})));
		assertEquals(selected, key.get());
		assertTrue(call(l -> MidaLor.achievementsManager.unlockAchievement("first", l)) instanceof RaveNoNetworkException);
		assertOk(call(l -> MidaLor.leaderboardsManager.submitScore("best", 70, l)));
		assertEquals(Integer.valueOf(70), MidaLor.leaderboardsManager.getHighScore("best"));

		setNetwork(true);
		// Once the network returns, polls until the 70 reaches the server; as alice's only score
		// on this board, it is ranked at position 1.
		waitUntil(() -> call(l -> MidaLor.leaderboardsManager.updateLeaderboard("best", l)) == OK
				&& MidaLor.leaderboardsManager.getGlobalPosition("best") != null);
		RaveLeaderboard best = MidaLor.leaderboardsManager.getLeaderboard("best");
		assertOk(call(l -> best.updateGlobalScores(1, 10, l)));
		assertEquals(Arrays.asList(alice + ":70@1"), scores(best.getGlobalScores(1, 10)));
	}
}
