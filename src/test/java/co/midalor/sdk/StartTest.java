package co.midalor.sdk;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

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
		Object second = call(l -> MidaLor.initializeRave(activity, l));
		assertTrue(second instanceof RaveException);
	}

	@Test
	public void logOutEndsTheSessionAndANewGuestFollows() {
		initialize();
		String first = MidaLor.getCurrentUser().getRaveId();
		assertOk(call(MidaLor::logOut));
		waitUntil(() -> MidaLor.isLoggedIn() && !first.equals(MidaLor.getCurrentUser().getRaveId()));
		assertTrue(MidaLor.isAnonymous());
	}

	@Test
	public void theNextStartResumesTheSession() {
		initialize();
		String raveId = MidaLor.getCurrentUser().getRaveId();
		MidaLor.destroy();
		configure();
		initialize();
		assertEquals(raveId, MidaLor.getCurrentUser().getRaveId());
	}

	@Test
	public void loginAsGuestIsRefusedWhileAutoGuestLoginIsOn() {
		initialize();
		assertThrows(RuntimeException.class, () -> MidaLor.loginAsGuest(null));
	}

	@Test
	public void withoutAutoGuestLoginTheGameLogsInAsGuest() {
		RaveSettings.set(RaveSettings.General.AutoGuestLogin, false);
		initialize();
		assertFalse(MidaLor.isLoggedIn());
		assertOk(call(MidaLor::loginAsGuest));
		assertTrue(MidaLor.isLoggedInAsGuest());
	}
}
