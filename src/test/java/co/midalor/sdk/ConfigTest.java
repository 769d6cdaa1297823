package co.midalor.sdk;

import android.content.Context;

import co.midalor.sdk.internal.RaveApplicationConfiguration;
import co.midalor.sdk.internal.service.ConfigAlarmServiceController;
import co.midalor.sdk.ui.AppConfigNotifier;
import co.midalor.sdk.ui.AppConfigNotifierListener;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The config bundle metadata (fetched at start and refreshed). */
public class ConfigTest extends SdkTestCase {

	private final Context app = RuntimeEnvironment.getApplication();
	/** What the game's AppConfigNotifier listener was told: the configs, or "fail CODE MESSAGE". */
	private final List<Object> told = new ArrayList<>();

	@Before
	public void listen() {
		AppConfigNotifier notifier = new AppConfigNotifier(app);
		notifier.register(app);
		notifier.addAppConfigNotifierListener(new AppConfigNotifierListener() {
			@Override
			public void onUpdateApplicationConfig(RaveApplicationConfiguration config) {
				told.add(config);
			}

			@Override
			public void configSyncFail(int errorCode, String errorMessage) {
				told.add("fail " + errorCode + " " + errorMessage);
			}
		});
	}

	/** Runs the periodic config fetch now (as a new start of the alarm does) and waits for its end. */
	private Object refresh() throws Exception {
		// The size before the fetch marks where its entry will land, so the entry returned belongs
		// to this fetch even if more arrive later.
		int before = told.size();
		ConfigAlarmServiceController.getInstance().startAlarmService(app);
		waitUntil(() -> told.size() > before);
		return told.get(before);
	}

	private long requests(String prefix) {
		// A request is recorded as method, space, path, so a prefix selects one endpoint.
		return backend.getRequests().stream().filter(r -> r.startsWith(prefix)).count();
	}

	private static String version(Object config) {
		return ((RaveApplicationConfiguration) config).getConfigBundle().getVersion();
	}

	/** The periodic fetches the alarm has scheduled, as seconds to their next run. */
	private static List<Long> periodicFetches() throws Exception {
		// Reads the controller's private scheduler; it must be a ScheduledThreadPoolExecutor, or
		// the cast below throws.
		Field field = ConfigAlarmServiceController.class.getDeclaredField("scheduler");
		field.setAccessible(true);
		List<Long> delays = new ArrayList<>();
		for (Runnable r : ((ScheduledThreadPoolExecutor) field.get(ConfigAlarmServiceController.getInstance())).getQueue()) {
			RunnableScheduledFuture<?> task = (RunnableScheduledFuture<?>) r;
			// A cancelled task can stay in the executor's queue until it is removed, so only live
			// periodic tasks are counted.
			if (task.isPeriodic() && !task.isCancelled()) {
				delays.add(task.getDelay(TimeUnit.SECONDS));
			}
		}
		return delays;
	}

	@Test
	public void theStartFetchesTheConfigOnceAndTheRefreshTellsListenersOfANewOne() throws Exception {
		// With automatic install off, the start fetches only the metadata and downloads no skin.
		RaveSettings.set(RaveSettings.General.AutoInstallConfigUpdates, false);
		backend.setConfigBundle("skin", "1", AssetsTest.zip());
		initialize();
		waitUntil(() -> !told.isEmpty());
		assertEquals("1", version(told.get(0)));
		assertEquals(1, requests("GET /v5/applications/" + APP_ID + "/config"));
		List<Long> fetches = periodicFetches();
		assertEquals(1, fetches.size());
		// One periodic fetch, and its next run is more than 21000 seconds away.
		assertTrue(fetches.get(0) > 21000);

		backend.setConfigBundle("skin", "2", AssetsTest.zip());
		assertEquals("2", version(refresh()));
		// The refresh also updates the config that the config manager holds.
		assertEquals("2", version(MidaLor.getManager().getConfigManager().getApplicationConfig()));
		// a new start replaces the periodic fetch of the last one
		MidaLor.destroy();
		configure();
		RaveSettings.set(RaveSettings.General.AutoInstallConfigUpdates, false);
		initialize();
		// Three entries: the first start, the refresh and the second start; still only one
		// periodic fetch remains scheduled.
		waitUntil(() -> told.size() == 3);
		assertEquals(1, periodicFetches().size());
	}

	@Test
	public void theSkinIsDownloadedWhenNewOrMissingAndAutoInstallIsOn() throws Exception {
		RaveSettings.set(RaveSettings.General.ConfigUpdateInterval, 0);
		RaveSettings.set(RaveSettings.General.AutoInstallConfigUpdates, false);
		backend.setConfigBundle("skin", "1", AssetsTest.zip());
		initialize();
		// interval 0: one fetch at start, no alarm
		waitUntil(() -> MidaLor.getManager().getConfigManager().getApplicationConfig() != null);
		assertEquals("1", version(MidaLor.getManager().getConfigManager().getApplicationConfig()));
		// With automatic install off, no skin file was requested.
		assertEquals(0, requests("GET /files/config/"));

		RaveSettings.set(RaveSettings.General.ConfigUpdateInterval, 3600);
		RaveSettings.set(RaveSettings.General.AutoInstallConfigUpdates, true);
		AssetsTest.removeSkin();
		refresh();
		// The skin download finishes after the listener is told, so wait for the unzipped folder
		// before counting requests.
		waitUntil(() -> new File(AssetsTest.skinFolder(), "resources").exists());
		assertEquals(1, requests("GET /files/config/"));
		refresh();
		// The same version with its skin in place is not downloaded again.
		assertEquals(1, requests("GET /files/config/"));
		backend.setConfigBundle("skin", "2", AssetsTest.zip());
		refresh();
		// A new version is downloaded; the download happens after the refresh returns, hence the
		// wait.
		waitUntil(() -> requests("GET /files/config/") == 2);
	}

	@Test
	public void aFetchThatFailsOfflineIsReportedAndTheNextOneSucceeds() throws Exception {
		initialize();
		waitUntil(() -> !told.isEmpty());
		setNetwork(false);
		// Offline, the fetch is reported to the listener as a failure.
		assertTrue(String.valueOf(refresh()).startsWith("fail "));
		setNetwork(true);
		// Back online, the next fetch reports a config again.
		assertTrue(refresh() instanceof RaveApplicationConfiguration);
	}
}
