package co.midalor.sdk;

import android.content.Context;
import android.net.ConnectivityManager;

import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveGiftType;
import co.midalor.sdk.internal.core.RaveContactImpl;
import co.midalor.sdk.internal.dao.PendingActionDao;
import co.midalor.sdk.internal.net.RavePersistentPostRequestWorker;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The network layer: answers mapped into entities, error paths, and work kept while offline. */
public class NetworkTest extends SdkTestCase {

	private boolean backendHad(String request) {
		return backend.getRequests().stream().anyMatch(r -> r.startsWith(request));
	}

	/** Initializes, then waits for the guest's session, which the start sets up after initialization completes. */
	private void initializeWithSession() {
		initialize();
		waitForSession();
	}

	@Test
	public void anAnswerIsMappedIntoItsEntityAndStoredOnce() {
		backend.defineGiftType("g1", "Gift", true, false);
		initializeWithSession();
		assertOk(call(MidaLor.giftsManager::updateGiftTypes));
		// fetched again, a gift type replaces its stored row
		assertOk(call(MidaLor.giftsManager::updateGiftTypes));
		assertEquals(1, MidaLor.giftsManager.getGiftTypes().size());
		RaveGiftType type = MidaLor.giftsManager.getGiftTypeByKey("g1");
		assertEquals("Gift", type.getName());
		assertTrue(type.canGift());
		assertFalse(type.canRequest());
	}

	@Test
	public void serverErrorsReachTheListenerWithTheirCode() {
		initializeWithSession();
		// an action: the answer's error is read as its ErrorEntity
		Object actionError = call(l -> MidaLor.leaderboardsManager.updateLeaderboard("none", l));
		assertEquals(404, ((RaveException) actionError).getErrorCode());
		// a request through RaveServerGateway
		Object gatewayError = call(l -> MidaLor.achievementsManager.unlockAchievement("none", l));
		assertEquals(404, ((RaveException) gatewayError).getErrorCode());
	}

	@Test
	public void aDroppedNetworkTakesTheNoNetworkPaths() {
		backend.defineAchievement("a1", "Ace", "First");
		initializeWithSession();
		backend.stop();
		assertTrue(call(l -> MidaLor.achievementsManager.unlockAchievement("a1", l)) instanceof RaveNoNetworkException);
		// an action that cannot connect reports the ErrorEntity of a network error (code 3)
		assertEquals(3, ((RaveException) call(MidaLor.achievementsManager::updateAchievements)).getErrorCode());
	}

	@Test
	public void workKeptWhileOfflineIsSentWhenTheNetworkReturns() {
		backend.defineGiftType("g1", "Gift", true, true);
		backend.defineLeaderboard("lb1", "Board", false);
		RaveSettings.set(RaveSettings.General.LogLevel, "warn");
		initializeWithSession();
		// a signed-in account sends its scores as persistent POST requests
		assertOk(call(l -> MidaLor.authenticationManager.signUpWithEmail("ann@example.com", "pw1", l)));
		assertOk(call(l -> MidaLor.authenticationManager.signInWithEmail("ann@example.com", "pw1", l)));
		setNetwork(false);
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		int listening = shadowOf(manager).getNetworkCallbacks().size();
		assertOk(call(l -> MidaLor.leaderboardsManager.submitScore("lb1", 42, l)));
		// WorkManager holds the score's request and listens for the network; its worker has not tried
		waitUntil(() -> shadowOf(manager).getNetworkCallbacks().size() > listening);
		assertTrue(ShadowLog.getLogsForTag(RavePersistentPostRequestWorker.TAG).isEmpty());
		RaveContact contact = new RaveContactImpl("facebook", "fb1", "Fb One", null);
		MidaLor.giftsManager.sendGiftWithKeyToContacts("g1", Collections.singletonList(contact), (results, e) -> { });
		PendingActionDao pending = MidaLor.getManager().getMediator().getDaoSession().getPendingActionDao();
		waitUntil(() -> pending.count() == 1);
		assertFalse(backendHad("POST /v5/me/gifts/external"));
		assertFalse(backendHad("POST /v5/me/application/leaderboards/lb1/scores"));
		setNetwork(true);
		waitUntil(() -> backendHad("POST /v5/me/gifts/external {\"external_gift\":{\"key\":\"g1\",\"facebook_uids\":[\"fb1\"]")
				&& backendHad("POST /v5/me/application/leaderboards/lb1/scores {\"leaderboard\":{\"score\":42"));
		waitUntil(() -> pending.count() == 0);
	}
}
