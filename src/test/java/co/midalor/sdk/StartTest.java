/*
 * Covers the SDK's start and session cycle: initialize logs in a guest and refuses a second start,
 * log out is followed by a new guest, a restart resumes the stored user, guest login depends on
 * the AutoGuestLogin setting, listeners set before start hear the session, and settings can be
 * loaded from a JSON stream.
 */
package co.midalor.sdk;

import co.midalor.sdk.login.RaveLoginStatusListener.RaveLoginStatus;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class StartTest extends SdkTestCase {

	@Test
	public void initializeLogsInAGuestAndRejectsASecondStart() {
		initialize();
		assertTrue(MidaLor.isInitialized());
		assertTrue(MidaLor.isLoggedInAsGuest());
		assertNotNull(MidaLor.getCurrentUser().getRaveId());
		assertNotNull(MidaLor.getDeviceId());
		// The second start is reported to the listener as a RaveException, not thrown.
		Object second = call(l -> MidaLor.initializeRave(activity, l));
		assertTrue(second instanceof RaveException);
	}

	@Test
	public void logOutEndsTheSessionAndANewGuestFollows() {
		initialize();
		String first = MidaLor.getCurrentUser().getRaveId();
		assertOk(call(MidaLor::logOut));
		// Waits for both conditions, since a new guest login follows the log out and must give a
		// different id.
		waitUntil(() -> MidaLor.isLoggedIn() && !first.equals(MidaLor.getCurrentUser().getRaveId()));
		assertTrue(MidaLor.isAnonymous());
	}

	@Test
	public void theNextStartResumesTheSession() {
		initialize();
		String raveId = MidaLor.getCurrentUser().getRaveId();
		// Settings are set again after destroy, then the SDK starts anew; the same id shows the
		// session was resumed.
		MidaLor.destroy();
		configure();
		initialize();
		assertEquals(raveId, MidaLor.getCurrentUser().getRaveId());
	}

	@Test
	public void loginAsGuestIsRefusedWhileAutoGuestLoginIsOn() {
		initialize();
		// With AutoGuestLogin on, calling loginAsGuest throws.
		assertThrows(RuntimeException.class, () -> MidaLor.loginAsGuest(null));
	}

	@Test
	public void withoutAutoGuestLoginTheGameLogsInAsGuest() {
		// Set before initialize, so the start leaves the SDK logged out until the game asks.
		RaveSettings.set(RaveSettings.General.AutoGuestLogin, false);
		initialize();
		assertFalse(MidaLor.isLoggedIn());
		assertOk(call(MidaLor::loginAsGuest));
		assertTrue(MidaLor.isLoggedInAsGuest());
	}

	@Test
	public void listenersSetBeforeTheStartHearTheSession() {
		List<RaveLoginStatus> statuses = new ArrayList<>();
		AtomicReference<String> volatileId = new AtomicReference<>();
		MidaLor.setLoginListener((status, error) -> statuses.add(status));
		MidaLor.setVolatileRaveIdListener(volatileId::set);
		initialize();
		waitUntil(() -> statuses.contains(RaveLoginStatus.LOGGED_IN));
		// The volatile id listener got the id of the user that is current after start.
		assertEquals(MidaLor.getCurrentUser().getRaveId(), volatileId.get());
		assertOk(call(MidaLor::logOut));
		waitUntil(() -> statuses.contains(RaveLoginStatus.LOGGED_OUT));
	}

	@Test
	public void settingsComeFromTheConfigStream() {
		// Settings are cleared so the application id and server URL can only come from the stream.
		RaveSettings.reset();
		setNetwork(true);
		// The stream's keys are the settings' names written out as strings.
		String json = "{\"RaveSettings.General.ApplicationID\":\"" + APP_ID + "\",\"RaveSettings.General.ServerURL\":\"" + backend.getUrl() + "\"}";
		assertOk(call(l -> MidaLor.initializeRaveWithConfig(RuntimeEnvironment.getApplication(),
				new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), l)));
		assertEquals(backend.getUrl(), RaveSettings.get(RaveSettings.General.ServerURL));
		assertTrue(MidaLor.isLoggedIn());
		// The locale's language is the JVM default's.
		assertEquals(java.util.Locale.getDefault().getLanguage(), MidaLor.getLocale().getLanguage());
	}
}
