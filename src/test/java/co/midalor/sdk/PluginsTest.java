package co.midalor.sdk;

import co.midalor.sdk.core.RaveAuthentication;

import com.facebook.FacebookStandIn;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PluginsTest extends SdkTestCase {

	@After
	public void resetStandIns() {
		FacebookStandIn.reset();
	}

	@Test
	public void facebookLogin() {
		RaveSettings.set(RaveSettings.General.LogLevel, "debug");
		RaveAuthentication.registerConnectPlugin("Facebook");
		initialize();
		FacebookStandIn.setSignedInAccount("Fay", "fb-1", "fb-token");
		backend.addExternalAccount("facebook", "fb-token", "fb-1", "Fay");
		assertOk(call(l -> MidaLor.connectTo("Facebook", l)));
		assertEquals("fb-1", MidaLor.getCurrentUser().getFacebookId());
	}
}
