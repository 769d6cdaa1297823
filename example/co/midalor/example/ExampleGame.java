/*
 * Runs a sample game session against a local backend and prints each step. main defines the
 * leaderboard on a BackendStandIn, publishes the backend's URL through a system property, and runs
 * the Run test class with JUnitCore. Under Robolectric, play gives the device a validated network
 * and builds GameActivity, whose onCreate reads that property and starts the SDK. play then waits
 * for initialization and chains the leaderboard calls, each one waiting on its completion
 * listener. The property must be set before the test runs, because onCreate reads it only once.
 */
package co.midalor.example;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.core.RaveLeaderboardsRequest;
import co.midalor.sdk.core.RaveScore;
import co.midalor.stubs.BackendStandIn;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

/**
 * An example game: its activity starts the SDK, plays as a guest and submits a score. The main
 * starts the backend stand-in and runs the activity under Robolectric, printing each step.
 * Run it with {@code mvn -q test-compile exec:java -Dexec.mainClass=co.midalor.example.ExampleGame}.
 */
public class ExampleGame {

	/**
	 * Carries the backend URL from main to GameActivity.onCreate; if it is unset,
	 * System.getProperty returns null and that null is what the ServerURL setting receives.
	 */
	static final String SERVER_URL_PROPERTY = "midalor.example.serverUrl";
	/**
	 * main defines this key on the backend and play submits to and reads from it, so the two must
	 * name the same leaderboard.
	 */
	static final String LEADERBOARD = "high-scores";

	/** The game's one screen. */
	public static class GameActivity extends Activity {
		/**
		 * Stays null until the initialization listener runs, then holds "ok" or the exception;
		 * waitFor polls this null-to-set change.
		 */
		final AtomicReference<Object> initResult = new AtomicReference<>();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			RaveSettings.set(RaveSettings.General.ApplicationID, "0123456789abcdef0123456789abcdef");
			RaveSettings.set(RaveSettings.General.ServerURL, System.getProperty(SERVER_URL_PROPERTY));
			// Mapping a null exception to "ok" makes initResult non-null on success as well as on
			// failure, so waitFor ends either way.
			MidaLor.initializeRave(this, exception -> initResult.set(exception == null ? "ok" : exception));
		}

		@Override
		protected void onStart() {
			super.onStart();
			MidaLor.onStart(this);
		}

		@Override
		protected void onStop() {
			// The SDK is told before super.onStop, mirroring onStart, where it is told after
			// super.onStart.
			MidaLor.onStop(this);
			super.onStop();
		}
	}

	/** Runs the game under Robolectric. */
	@RunWith(RobolectricTestRunner.class)
	public static class Run {
		@Test
		public void play() {
			// The SDK runs as on a device, not in its Robolectric mode, and Robolectric's device has
			// a network, but not yet one with validated internet access.
			ShadowBuild.setFingerprint("example/device");
			ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
			shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
			shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
			// The capabilities are attached to the active network, the one the connectivity
			// manager reports to callers.
			shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);

			// setup drives the activity through create, start and resume, so initialization has
			// been started and MidaLor.onStart called before the wait below.
			GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
			// If 20 seconds pass without the listener running, initResult stays null and the line
			// below prints "null".
			waitFor(activity.initResult);
			System.out.println("initialized: " + activity.initResult.get() + ", SDK " + MidaLor.getSDKVersion());
			System.out.println("logged in as guest: " + MidaLor.isLoggedInAsGuest() + ", user id " + MidaLor.getCurrentUser().getRaveId());

			// The method reference fits Consumer<RaveCompletionListener> because
			// updateLeaderboards takes only the listener; call supplies it.
			System.out.println("leaderboards updated: " + call(MidaLor.leaderboardsManager::updateLeaderboards));
			System.out.println("score 4200 submitted: " + call(l -> MidaLor.leaderboardsManager.submitScore(LEADERBOARD, 4200, l)));
			AtomicReference<Object> fetched = new AtomicReference<>();
			// This request carries a listener and is used to wait until the scores have been
			// fetched; the second, listener-less request below is read only after that.
			RaveLeaderboardsRequest request = new RaveLeaderboardsRequest.LeaderboardsRequestBuilder().key(LEADERBOARD).page(1).pageSize(10)
					.listener(e -> fetched.set(e == null ? "ok" : e)).build();
			MidaLor.leaderboardsManager.getLeaderboardScores(request);
			waitFor(fetched);
			List<RaveScore> scores = MidaLor.leaderboardsManager.getLeaderboardScores(
					new RaveLeaderboardsRequest.LeaderboardsRequestBuilder().key(LEADERBOARD).page(1).pageSize(10).build());
			System.out.println("read back from the leaderboard: " + fetched.get() + ", " + (scores.isEmpty() ? "no scores"
					: "score " + scores.get(0).getScore() + " by " + scores.get(0).getUserDisplayName() + " at position " + scores.get(0).getPosition())
					+ ", high score " + MidaLor.leaderboardsManager.getHighScore(LEADERBOARD));
		}

		/**
		 * Hands operation a listener that stores "ok" or the exception, then blocks until it is
		 * set. For example, submitScore reporting a null exception makes call return "ok".
		 */
		private static Object call(Consumer<RaveCompletionListener> operation) {
			AtomicReference<Object> result = new AtomicReference<>();
			operation.accept(e -> result.set(e == null ? "ok" : e));
			waitFor(result);
			return result.get();
		}

		private static void waitFor(AtomicReference<?> result) {
			// The deadline is 20000 ms from the first check; a result that is already set skips
			// the loop.
			long end = System.currentTimeMillis() + 20000;
			while (result.get() == null && System.currentTimeMillis() < end) {
				// Callbacks posted to the main looper run only when it is idled here; without this
				// step the listener could never set the result while this thread waits.
				shadowOf(Looper.getMainLooper()).idle();
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					// Restores the interrupt flag that catching the exception cleared.
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	public static void main(String[] args) throws Exception {
		BackendStandIn backend = new BackendStandIn();
		// The leaderboard must exist on the backend before the test submits to it.
		backend.defineLeaderboard(LEADERBOARD, "High scores", false);
		backend.start();
		// Set before JUnitCore runs, so that onCreate in the test can read it.
		System.setProperty(SERVER_URL_PROPERTY, backend.getUrl());
		System.out.println("backend stand-in at " + backend.getUrl());
		Result result = new JUnitCore().run(Run.class);
		result.getFailures().forEach(f -> System.out.println("failed: " + f.getTrace()));
		// The backend is stopped before System.exit, which would otherwise end the JVM first.
		backend.stop();
		// The exit status is 0 only when the test passed, and 1 on any failure.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
