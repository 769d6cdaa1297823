/*
 * Exercises the static RaveSettings registry: type and validator checks on set and get, required
 * settings, fallback names that share one setting and its listeners, reset, and loading from a
 * JSON stream and from manifest meta-data. Settings and listeners are static state, so tearDown
 * resets them after each test to keep one test's values out of the next.
 */
package co.midalor.sdk;

import android.content.Context;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import co.midalor.sdk.RaveSettings.RaveSettingException;
import co.midalor.sdk.internal.config.JsonSettingsLoader;
import co.midalor.sdk.internal.config.ManifestSettingsLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RaveSettingsTest {

	/**
	 * Thirty-two lowercase hex characters with no dashes; the dashed and upper-case forms are
	 * rejected further down.
	 */
	private static final String APP_ID = "0123456789abcdef0123456789abcdef";

	@After
	public void tearDown() {
		RaveSettings.reset();
	}

	@Test
	public void typesAreCheckedOnSetAndGet() {
		// "no" is accepted for a boolean and read back as false.
		RaveSettings.set(RaveSettings.General.AutoGuestLogin, "no");
		assertFalse(RaveSettings.getAsBoolean(RaveSettings.General.AutoGuestLogin));
		assertThrows(RaveSettingException.class, () -> RaveSettings.set(RaveSettings.General.AutoGuestLogin, "maybe"));
		assertThrows(RaveSettingException.class, () -> RaveSettings.set(RaveSettings.General.NetworkTimeout, "soon"));
		// Types are checked on reading too: LogLevel holds a string, so reading it as an integer
		// throws.
		assertThrows(RaveSettingException.class, () -> RaveSettings.getAsInteger(RaveSettings.General.LogLevel));
		assertThrows(RaveSettingException.class, () -> RaveSettings.set("RaveSettings.General.NoSuchThing", "1"));
		// The value is split on commas and each entry trimmed, with empty entries kept: "Facebook,
		// ,Google" gives "Facebook", "" and "Google".
		RaveSettings.set(RaveSettings.General.AutoSyncFriends, "Facebook, ,Google");
		assertEquals(Arrays.asList("Facebook", "", "Google"), RaveSettings.getAsList(RaveSettings.General.AutoSyncFriends));
		// a rejected value leaves the previous one in place
		assertEquals("no", RaveSettings.get(RaveSettings.General.AutoGuestLogin));
	}

	@Test
	public void validatorsAcceptAndRejectAsTheySay() {
		// 0 and 3600 pass, 1800 fails.
		RaveSettings.set(RaveSettings.General.AutoSyncInterval, 0);
		RaveSettings.set(RaveSettings.General.AutoSyncInterval, 3600);
		assertThrows(RaveSettingException.class, () -> RaveSettings.set(RaveSettings.General.AutoSyncInterval, 1800));

		// The level is accepted whatever its case and kept as given.
		RaveSettings.set(RaveSettings.General.LogLevel, "DEBUG");
		assertEquals("DEBUG", RaveSettings.get(RaveSettings.General.LogLevel));
		assertThrows(RaveSettingException.class, () -> RaveSettings.set(RaveSettings.General.LogLevel, "loud"));

		RaveSettings.set(RaveSettings.General.ServerURL, "http://127.0.0.1:8080");
		RaveSettings.set(RaveSettings.General.ServerURL, "https://api.social-api.example/");
		assertThrows(RaveSettingException.class, () -> RaveSettings.set(RaveSettings.General.ServerURL, "http://api.social-api.example"));
		assertThrows(RaveSettingException.class, () -> RaveSettings.set(RaveSettings.General.ServerURL, "not a url"));
		assertThrows(RaveSettingException.class, () -> RaveSettings.set(RaveSettings.General.SceneServerHost, "http://host/"));

		RaveSettings.set(RaveSettings.General.ApplicationID, APP_ID);
		assertThrows(RaveSettingException.class, () -> RaveSettings.set(RaveSettings.General.ApplicationID, "01234567-89ab-cdef-0123-456789abcdef"));
		assertThrows(RaveSettingException.class, () -> RaveSettings.set(RaveSettings.General.ApplicationID, APP_ID.toUpperCase()));

		RaveSettings.set(RaveSettings.General.CALMode, "subscription");
		assertThrows(RaveSettingException.class, () -> RaveSettings.set(RaveSettings.General.CALMode, "Default"));

		// A setting with UnsupportedSettingValidator refuses every value set on it.
		RaveSettings.addSetting("Test.Gone", null, new RaveSettings.RaveSetting(RaveSettings.SettingType.STRING, false, null,
				new RaveSettings.UnsupportedSettingValidator("Use another.")));
		assertThrows(RaveSettingException.class, () -> RaveSettings.set("Test.Gone", "x"));
	}

	@Test
	public void requiredSettingsMustBeSet() {
		// Nothing set yet, so the check throws; setting the two below is enough for it to pass.
		assertThrows(RaveSettingException.class, RaveSettings::checkRequiredSettings);
		RaveSettings.set(RaveSettings.General.ApplicationID, APP_ID);
		RaveSettings.set(RaveSettings.General.ServerURL, "http://127.0.0.1:1");
		RaveSettings.checkRequiredSettings();
		// A required setting cannot be cleared with null, unlike NetworkTimeout below, where null
		// brings back the default.
		assertThrows(RaveSettingException.class, () -> RaveSettings.set(RaveSettings.General.ServerURL, (String) null));
	}

	@Test
	public void fallbackNamesShareTheSettingAndItsListeners() {
		// The legacy name is a second name for the same setting, and lookups ignore case, as
		// "test.primary" shows.
		RaveSettings.addSetting("Test.Primary", "Test.Legacy", new RaveSettings.RaveSetting(RaveSettings.SettingType.INTEGER, false, "5"));
		List<String> heard = new ArrayList<>();
		// A listener added under the primary name hears a set made through the legacy name, once.
		RaveSettings.addSettingListener("Test.Primary", (name, value) -> heard.add(value));
		RaveSettings.set("Test.Legacy", "7");
		assertEquals(7, RaveSettings.getAsInteger("test.primary"));
		assertEquals(Arrays.asList("7"), heard);
	}

	@Test
	public void resetRestoresDefaultsAndDropsListeners() {
		List<String> heard = new ArrayList<>();
		RaveSettings.addSettingListener(RaveSettings.General.NetworkTimeout, (name, value) -> heard.add(value));
		RaveSettings.set(RaveSettings.General.NetworkTimeout, 100);
		// Setting null restores the default and notifies with it, so the listener hears "100" and
		// then "30000".
		RaveSettings.set(RaveSettings.General.NetworkTimeout, (String) null);
		assertEquals(Arrays.asList("100", "30000"), heard);
		RaveSettings.set(RaveSettings.General.NetworkTimeout, 200);
		// reset clears values and listeners: the set to 300 goes unheard, leaving the count at 3
		// from the earlier sets.
		RaveSettings.reset();
		assertFalse(RaveSettings.isSet(RaveSettings.General.NetworkTimeout));
		RaveSettings.set(RaveSettings.General.NetworkTimeout, 300);
		assertEquals(3, heard.size());
		// A list setting with nothing set and no default reads as null.
		assertNull(RaveSettings.getAsList(RaveSettings.DataMirror.Leaderboards));
	}

	@Test
	public void settingsLoadFromJsonStreamWithoutOverridingSetOnes() {
		// Set before loading, so the loader's "debug" must not replace it, while unset keys are
		// filled, including the numeric timeout.
		RaveSettings.set(RaveSettings.General.LogLevel, "warn");
		String json = "{\"RaveSettings.General.ApplicationID\":\"" + APP_ID + "\",\"RaveSettings.General.LogLevel\":\"debug\","
				+ "\"RaveSettings.General.NetworkTimeout\":1000}";
		new JsonSettingsLoader(RuntimeEnvironment.getApplication(),
				new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8))).loadSettings();
		assertEquals(APP_ID, RaveSettings.get(RaveSettings.General.ApplicationID));
		assertEquals(1000, RaveSettings.getAsInteger(RaveSettings.General.NetworkTimeout));
		assertEquals("warn", RaveSettings.get(RaveSettings.General.LogLevel));
	}

	@Test
	public void settingsLoadFromManifestMetaData() {
		Context context = RuntimeEnvironment.getApplication();
		Bundle metaData = new Bundle();
		metaData.putString(RaveSettings.General.ServerURL, "http://127.0.0.1:9000");
		metaData.putBoolean(RaveSettings.General.AutoGuestLogin, false);
		metaData.putString("com.example.unrelated", "ignored");
		// The meta-data is placed in the application info the context's package manager returns;
		// the unrelated key must not make the loader fail.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = metaData;
		new ManifestSettingsLoader(context).loadSettings();
		assertEquals("http://127.0.0.1:9000", RaveSettings.get(RaveSettings.General.ServerURL));
		assertFalse(RaveSettings.getAsBoolean(RaveSettings.General.AutoGuestLogin));
		assertTrue(RaveSettings.isSet(RaveSettings.General.ServerURL));
	}
}
