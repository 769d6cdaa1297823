package co.midalor.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.stubs.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in and the SDK against it (as a game's start would), and waits for the
 * SDK's asynchronous callbacks while idling the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

	protected static final String APP_ID = "0123456789abcdef0123456789abcdef";
	/** The exception a listener reported, or this when it reported none. */
	protected static final Object OK = "ok";

	protected BackendStandIn backend;
	/** The game's activity, started by initialize(). */
	protected Activity activity;

	@Before
	public void startBackend() throws Exception {
		// the SDK runs as on a device, not in its Robolectric mode: callbacks come back on the
		// thread that asked, the main thread
		ShadowBuild.setFingerprint("midalor/device");
		backend = new BackendStandIn();
		backend.start();
		configure();
	}

	/** The settings a game sets before initializing; tests may add their own after this. */
	protected void configure() {
		setNetwork(true);
		RaveSettings.set(RaveSettings.General.ApplicationID, APP_ID);
		RaveSettings.set(RaveSettings.General.ServerURL, backend.getUrl());
	}

	@After
	public void tearDown() {
		MidaLor.destroy();
		backend.stop();
	}

	/** Turns the device's network on or off, telling the network callbacks the SDK registered. */
	protected static void setNetwork(boolean available) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
		if (available) {
			shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
			shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
		}
		shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
		for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
			if (available) {
				callback.onAvailable(manager.getActiveNetwork());
			} else {
				callback.onLost(manager.getActiveNetwork());
			}
		}
	}

	/** Initializes the SDK and waits for its completion listener, failing on an error. */
	protected void initialize() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// as a game does: initialize from onCreate, then onStart before initialization completes
		assertOk(call(l -> {
			MidaLor.initializeRave(activity, l);
			MidaLor.onStart(activity);
		}));
		// the login run that the start queued (the guest's session) is done once a cross-app check
		// queued behind it calls back
		call(l -> MidaLor.authenticationManager.checkCrossAppLogin(l));
	}

	/** Runs an operation that reports to a completion listener and returns what it reported. */
	protected Object call(Consumer<RaveCompletionListener> operation) {
		AtomicReference<Object> result = new AtomicReference<>();
		operation.accept(e -> result.set(e == null ? OK : e));
		waitUntil(() -> result.get() != null);
		return result.get();
	}

	protected static void assertOk(Object result) {
		if (result != OK) {
			throw new AssertionError("expected success, got " + result, result instanceof Throwable ? (Throwable) result : null);
		}
	}

	/** Waits until the current user has a server session. */
	protected static void waitForSession() {
		waitUntil(() -> ((RaveCoreAuthentication) MidaLor.authenticationManager).getSessionID() != null);
	}

	/** Idles the main looper until the condition holds, failing after 20 seconds. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
