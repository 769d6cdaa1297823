package co.midalor.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.midalor.sdk.internal.Constants;
import co.midalor.sdk.internal.service.ConfigAlarmServiceController;
import co.midalor.sdk.internal.util.Files;
import co.midalor.sdk.ui.xmlscene.builder.widget.UserProfilePictureWidget;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Skins (the config bundle's resources.zip downloaded and unzipped), RaveAssetsContext look-ups in
 * them, and images: skin images and user pictures.
 */
public class AssetsTest extends SdkTestCase {

	/** The number in the last zip's "done.json". */
	private static int zips;

	/**
	 * The application context that every look-up and file path below uses.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final RaveAssetsContext assets = RaveAssetsContext.getInstance();

	/** The skin folder and the assets context are kept for the whole process: no skin before or after. */
	@Before
	@After
	public void withoutSkin() {
		// Clears before each test as well as after it, so a skin left by another test class cannot
		// leak in.
		removeSkin();
	}

	static void removeSkin() {
		// Emptying the folder alone is not enough; the cache is reset too so look-ups stop serving
		// files that are gone.
		Files.clearDirectory(skinFolder());
		RaveAssetsContext.getInstance().resetCachedResources();
	}

	static File skinFolder() {
		return new File(Constants.getSkinDefaultDirectoryPath(RuntimeEnvironment.getApplication()));
	}

	/**
	 * A zip of name and content (String or byte[]) pairs, and last "resources/default/done.json"
	 * holding a number no other zip has.
	 */
	static byte[] zip(Object... entries) throws IOException {
		// Entries come in name and content pairs; an odd count makes entries[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			for (int i = 0; i < entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry((String) entries[i]));
				zip.write(entries[i + 1] instanceof byte[] ? (byte[]) entries[i + 1] : ((String) entries[i + 1]).getBytes(StandardCharsets.UTF_8));
			}
			zip.putNextEntry(new ZipEntry("resources/default/done.json"));
			// The marker is the incremented static count, so the first zip holds "1", the next "2"
			// and so on across all tests, and no marker matches an earlier skin.
			zip.write(String.valueOf(++zips).getBytes(StandardCharsets.UTF_8));
		}
		return out.toByteArray();
	}

	static byte[] png(int width, int height) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A fully transparent image; only its width and height matter to the tests.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", out);
		return out.toByteArray();
	}

	/** Waits until the last zip made is installed and the look-ups see it. */
	private void waitForSkin() {
		// Waiting for the current count rather than for any done.json means an older skin that is
		// still installed does not end the wait.
		waitUntil(() -> String.valueOf(zips).equals(read("done.json")));
	}

	/** The content of the file the assets context finds for the name, or null. */
	private String read(String name) {
		try (InputStream in = assets.getFile(app, name)) {
			// A null stream means no file of that name was found, in the skin or in the built-in
			// assets.
			return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static String size(ImageView view) {
		// A drawable that is not a BitmapDrawable throws ClassCastException here, so a view must
		// hold a bitmap or nothing.
		Bitmap bitmap = view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
		return bitmap == null ? null : bitmap.getWidth() + "x" + bitmap.getHeight();
	}

	@Test
	public void theSkinServesScenesStylesImagesStringsAndFontsBeforeTheAssets() throws Exception {
		String toastCss = "#toast-label { color: #FF0000; }";
		// Before any skin, the built-in toast style is served.
		assertTrue(read("WelcomeBackToastWidget.css").contains("#333333"));
		backend.setConfigBundle("skin", "1", zip(
				"resources/default/WelcomeBackToastWidget.css", toastCss,
				"resources/default/menu.xml", "<layout><image image=\"logo\"/></layout>",
				"resources/default/menu.css", "label { color: #ff0000; }",
				"resources/default/logo.png", png(3, 5),
				"resources/default/strings.json", "{\"Play\":\"Spielen\"}",
				"resources/default/Fonts/Open Sans-Bold.ttf", "font"));
		initialize();
		waitForSkin();
		assertEquals(toastCss, read("WelcomeBackToastWidget.css"));
		XMLSceneViewBuilder scene = assets.getXmlScene(app, "menu.xml");
		// The image in menu.xml gets its bitmap from the skin's logo.png, so its size proves where
		// it came from.
		ImageView logo = (ImageView) ((ViewGroup) scene.build(activity, null, null).view).getChildAt(0);
		assertEquals("3x5", size(logo));
		assertEquals(1, assets.getCss(app, "menu.css").size());
		assertEquals("Spielen", assets.getString(app, "Play"));
		// A string missing from the skin's strings.json falls back to the built-in value.
		assertEquals("Quit", assets.getString(app, "Quit"));
		// The lower-case name finds the font file of the skin's Fonts folder.
		assertTrue(shadowOf(assets.getFont(app, "open sans-bold", 0)).getFontDescription().getFamilyName().endsWith("Open Sans-Bold.ttf"));
	}

	@Test
	public void lookUpsGoFromLocaleAndDeviceToDefaultWithTheOrientationFirst() throws Exception {
		// The look-up order, most specific first: locale with region, then language, then default,
		// each with the device folder before the plain one and the portrait name before the plain
		// name.
		String[] order = {"en_us/Phone/a_portrait", "en_us/Phone/a", "en_us/a_portrait", "en_us/a", "en/Phone/a", "en/a",
				"default/Phone/a", "default/a"};
		// Files that a portrait en_US look-up must never return: a landscape variant and a French
		// folder.
		List<Object> entries = new ArrayList<>(List.of("resources/default/a_landscape.json", "landscape", "resources/fr/a.json", "fr"));
		for (String name : order) {
			entries.add("resources/" + name + ".json");
			entries.add(name);
		}
		backend.setConfigBundle("skin", "1", zip(entries.toArray()));
		initialize();
		waitForSkin();
		for (String name : order) {
			// Each file is found in turn, then deleted, so the next look-up falls through to the
			// next entry of the order.
			assertEquals(name, read("a.json"));
			assertTrue(new File(skinFolder(), "resources/" + name + ".json").delete());
		}
		// Once all of them are gone, neither the landscape file nor the French one matches the
		// current configuration.
		assertNull(read("a.json"));
		RuntimeEnvironment.setQualifiers("+land");
		assertEquals("landscape", read("a.json"));
		RuntimeEnvironment.setQualifiers("fr-rFR-port");
		assertEquals("fr", read("a.json"));
	}

	@Test
	public void aCorruptZipLeavesNoSkinUntilAGoodOneIsPublished() throws Exception {
		// A first skin, so there is one in place for the corrupt zip to replace.
		backend.setConfigBundle("skin", "1", zip("resources/default/a.json", "1"));
		initialize();
		waitForSkin();
		// the periodic fetch, run now
		backend.setConfigBundle("skin", "2", "not a zip".getBytes(StandardCharsets.UTF_8));
		// Starting the alarm service runs the config fetch at once.
		ConfigAlarmServiceController.getInstance().startAlarmService(app);
		// the old skin is cleared before the new one is unzipped
		waitUntil(() -> read("a.json") == null);
		// A later good zip installs normally and its content is served.
		backend.setConfigBundle("skin", "3", zip("resources/default/a.json", "3"));
		ConfigAlarmServiceController.getInstance().startAlarmService(app);
		waitForSkin();
		assertEquals("3", read("a.json"));
		// the corrupt zip's unzip is retried later: leave it nothing to unzip into a later test's skin
		assertTrue(new File(app.getFilesDir(), "resources.zip").delete());
	}

	@Test
	public void aUserPictureFromTheBackendReplacesTheSkinPlaceholder() throws Exception {
		initialize();
		// an image missing until a skin brings it is found then
		assertNull(assets.getImage(app, "placeholder"));
		backend.setConfigBundle("skin", "1", zip(
				"resources/default/picture.xml", "<user-profile-picture-widget><image image=\"placeholder\"/></user-profile-picture-widget>",
				"resources/default/placeholder.png", png(3, 5)));
		ConfigAlarmServiceController.getInstance().startAlarmService(app);
		waitForSkin();
		waitForSession();
		File picture = new File(app.getCacheDir(), "me.png");
		java.nio.file.Files.write(picture.toPath(), png(7, 9));
		// Uploads a 7x9 picture as the current user's, so its size tells it apart from the 3x5
		// placeholder.
		assertOk(call(l -> MidaLor.usersManager.pushProfilePicture(picture.getAbsolutePath(), l)));

		// The scene context is initialized before the scene is built.
		RaveSceneContext.initialize(activity);
		XMLSceneViewBuilder scene = assets.getXmlScene(app, "picture.xml");
		ImageView view = (ImageView) scene.build(activity, null, null).view;
		// Before a user is set, the view shows the skin's placeholder.
		assertEquals("3x5", size(view));
		((UserProfilePictureWidget) scene.getRootViewBuilder()).setUser(MidaLor.getCurrentUser());
		// The user's picture arrives asynchronously and replaces the placeholder in the same view.
		waitUntil(() -> "7x9".equals(size(view)));
	}
}
