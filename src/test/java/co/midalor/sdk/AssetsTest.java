package co.midalor.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import co.midalor.sdk.internal.Constants;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.sdk.internal.service.ConfigAlarmServiceController;
import co.midalor.sdk.internal.util.Files;
import co.midalor.sdk.ui.xmlscene.builder.widget.UserProfilePictureWidget;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Skins: the config bundle's resources.zip installed, and RaveAssetsContext look-ups in it. */
public class AssetsTest extends SdkTestCase {

	private final Context app = RuntimeEnvironment.getApplication();
	private final RaveAssetsContext assets = RaveAssetsContext.getInstance();

	/** The skin folder is kept for the whole process: start each test without a skin. */
	@Before
	public void startWithoutSkin() {
		removeSkin();
	}

	static void removeSkin() {
		Files.clearDirectory(skinFolder());
		RaveAssetsContext.getInstance().resetCachedResources();
	}

	static File skinFolder() {
		return new File(Constants.getSkinDefaultDirectoryPath(RuntimeEnvironment.getApplication()));
	}

	/** A zip of name and content (String or byte[]) pairs, ending with "resources/default/done.json". */
	static byte[] zip(Object... entries) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			for (int i = 0; i <= entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry(i < entries.length ? (String) entries[i] : "resources/default/done.json"));
				Object content = i < entries.length ? entries[i + 1] : String.valueOf(entries.length);
				zip.write(content instanceof byte[] ? (byte[]) content : ((String) content).getBytes(StandardCharsets.UTF_8));
			}
		}
		return out.toByteArray();
	}

	static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", out);
		return out.toByteArray();
	}

	static String read(InputStream in) throws Exception {
		return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Waits until the skin made by zip(...) with that many arguments is installed and seen. */
	void waitForSkin(int entries) {
		waitUntil(() -> String.valueOf(entries).equals(readQuietly("done.json")));
	}

	String readQuietly(String name) {
		try {
			return read(assets.getFile(app, name));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static String size(ImageView view) {
		Bitmap bitmap = view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
		return bitmap == null ? null : bitmap.getWidth() + "x" + bitmap.getHeight();
	}

	@Test
	public void theSkinServesScenesStylesImagesStringsAndFonts() throws Exception {
		backend.setConfigBundle("skin", "1", zip(
				"resources/default/menu.xml", "<layout><image image=\"logo\"/></layout>",
				"resources/default/menu.css", "label { color: #ff0000; }",
				"resources/default/logo.png", png(3, 5),
				"resources/default/strings.json", "{\"Play\":\"Spielen\"}",
				"resources/default/Fonts/Open Sans-Bold.ttf", "font"));
		initialize();
		waitForSkin(10);
		XMLSceneViewBuilder scene = assets.getXmlScene(app, "menu.xml");
		ImageView logo = (ImageView) ((android.view.ViewGroup) scene.build(activity, null, null).view).getChildAt(0);
		assertEquals("3x5", size(logo));
		assertEquals(1, assets.getCss(app, "menu.css").size());
		assertEquals("Spielen", assets.getString(app, "Play"));
		assertEquals("Quit", assets.getString(app, "Quit"));
		assertTrue(shadowOf(assets.getFont(app, "open sans-bold", 0)).getFontDescription().getFamilyName().endsWith("Open Sans-Bold.ttf"));
	}

	@Test
	public void lookUpsGoFromLocaleAndDeviceToDefaultWithOrientationFirst() throws Exception {
		String[] order = {"en_us/Phone/a_portrait", "en_us/Phone/a", "en_us/a_portrait", "en_us/a", "en/Phone/a", "en/a",
				"default/Phone/a", "default/a"};
		Object[] entries = new Object[order.length * 2 + 4];
		for (int i = 0; i < order.length; i++) {
			entries[2 * i] = "resources/" + order[i] + ".json";
			entries[2 * i + 1] = order[i];
		}
		System.arraycopy(new Object[] {"resources/default/a_landscape.json", "landscape", "resources/fr/a.json", "fr"}, 0, entries, order.length * 2, 4);
		backend.setConfigBundle("skin", "1", zip(entries));
		initialize();
		waitForSkin(entries.length);
		for (String name : order) {
			assertEquals(name, readQuietly("a.json"));
			assertTrue(new File(skinFolder(), "resources/" + name + ".json").delete());
		}
		assertNull(readQuietly("a.json"));
		RuntimeEnvironment.setQualifiers("+land");
		assertEquals("landscape", readQuietly("a.json"));
		RuntimeEnvironment.setQualifiers("fr-rFR-port");
		assertEquals("fr", readQuietly("a.json"));
	}

	@Test
	public void aCorruptZipLeavesNoSkinUntilAGoodOneIsPublished() throws Exception {
		backend.setConfigBundle("skin", "1", zip("resources/default/a.json", "1"));
		initialize();
		waitForSkin(2);
		backend.setConfigBundle("skin", "2", "not a zip".getBytes(StandardCharsets.UTF_8));
		ConfigAlarmServiceController.getInstance().startAlarmService(app);
		// the old skin is cleared before the new one is unzipped
		waitUntil(() -> readQuietly("a.json") == null);
		backend.setConfigBundle("skin", "3", zip("resources/default/a.json", "3"));
		ConfigAlarmServiceController.getInstance().startAlarmService(app);
		waitForSkin(2);
		assertEquals("3", readQuietly("a.json"));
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
		waitForSkin(4);
		waitUntil(() -> ((RaveCoreAuthentication) MidaLor.authenticationManager).getSessionID() != null);
		File picture = new File(app.getCacheDir(), "me.png");
		java.nio.file.Files.write(picture.toPath(), png(7, 9));
		assertOk(call(l -> MidaLor.usersManager.pushProfilePicture(picture.getAbsolutePath(), l)));

		RaveSceneContext.initialize(activity);
		XMLSceneViewBuilder scene = assets.getXmlScene(app, "picture.xml");
		ImageView view = (ImageView) scene.build(activity, null, null).view;
		assertEquals("3x5", size(view));
		((UserProfilePictureWidget) scene.getRootViewBuilder()).setUser(MidaLor.getCurrentUser());
		waitUntil(() -> "7x9".equals(size(view)));
	}
}
