package co.midalor.sdk;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AccountsTest extends SdkTestCase {

	@Test
	public void signUpThenSignIn() {
		RaveSettings.set(RaveSettings.General.LogLevel, "debug");
		initialize();
		String guest = MidaLor.getCurrentUser().getRaveId();
		assertOk(call(l -> MidaLor.authenticationManager.signUpWithEmail("ann@example.com", "secret1", l)));
		System.out.println("MAIL " + backend.getMail("ann@example.com"));
		assertOk(call(l -> MidaLor.authenticationManager.signInWithEmail("ann@example.com", "secret1", l)));
		System.out.println("USER " + MidaLor.getCurrentUser().getRaveId() + " " + guest + " " + MidaLor.getCurrentUser().getAccountState() + " " + MidaLor.getCurrentUser().getEmail()+ " " + MidaLor.getCurrentUser().getDisplayName());
		assertTrue(MidaLor.isAuthenticated());
	}
}
