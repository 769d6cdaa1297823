/*
 * Exercises the XML scene builder and the CSS engine directly, in a Robolectric activity at xhdpi,
 * without initializing the SDK. Each test writes its scene, style sheets and images into the skin
 * folder through skin(), which waits until RaveAssetsContext serves the new bytes. It then loads
 * the scene into the default root view of a fresh RaveSceneContext and checks the views found by
 * XML id. view() checks the scene's id look-up against XMLSceneUtils on the root, so both must
 * find the same view. The skin folder is cleared after each test because it outlives the test.
 */
package co.midalor.sdk;

import android.app.Activity;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.midalor.sdk.ui.RaveToastImplementation;
import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

import com.valrabex.cssengine.drawable.CSSBitmapDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The engines under the scenes: XML scene files built into view trees with ids, sizes and taps,
 * CSS files styling them by element, class and id with inheritance, and what a missing or
 * malformed file does. On an xhdpi phone, one design unit is two pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class EnginesTest {

	/**
	 * Created anew for each test, so no views or tap listeners carry over between tests.
	 */
	private Activity activity;
	private RaveSceneContext scene;
	private ViewGroup root;

	/** A game's widget: its own "count" action, the scene's for the rest. */
	public static class CounterWidget extends AbsPWidgetBuilder {
		final List<String> taps = new ArrayList<>();

		public CounterWidget() {
			// The widget handles "count" itself; any other action of its children is left to the
			// scene.
			addOnTapListener("count", v -> taps.add("count"));
		}
	}

	/** The skin folder is kept for the whole process: leave none behind. */
	@After
	public void removeSkin() {
		AssetsTest.removeSkin();
	}

	@Before
	public void openScene() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		scene = new RaveSceneContext(activity);
		// The root that each test loads its scene into and that view() searches.
		root = scene.createDefaultRootView();
	}

	/** Puts a file into the skin folder and waits until the assets context finds it there. */
	private void skin(String name, Object content) throws Exception {
		// Content is a String, written as UTF-8, or raw bytes such as a PNG.
		byte[] bytes = content instanceof byte[] ? (byte[]) content : ((String) content).getBytes(StandardCharsets.UTF_8);
		File file = new File(AssetsTest.skinFolder(), "resources/default/" + name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		// The cache is reset so a file written after an earlier look-up is seen.
		RaveAssetsContext.getInstance().resetCachedResources();
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			try (InputStream in = RaveAssetsContext.getInstance().getFile(activity, name)) {
				// Comparing bytes, not just finding a file, means an older file of the same name
				// from an earlier write does not end the wait.
				if (in != null && Arrays.equals(bytes, in.readAllBytes())) {
					return;
				}
			}
			// Polls every 5 ms for at most 10 seconds before failing.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}

	private <T extends View> T view(String id) {
		T view = scene.findViewByXMLId(id);
		assertSame(view, XMLSceneUtils.findXMLViewById(root, id));
		return view;
	}

	@Test
	public void aSceneFileBuildsTheViewTreeWithIdsSizesAndTaps() throws Exception {
		// The tag is mapped to the widget class before the scene is loaded, so the builder knows
		// it when it meets it.
		MidaLor.addCustomViewBuilder("counter-widget", CounterWidget.class);
		skin("tree.xml", "<layout id=\"main\">"
				+ "<label id=\"title\" text=\"Hello\" size=\"{100,-2}\" position=\"{10,20}\"/>"
				+ "<unknown-tag><label id=\"lost\"/></unknown-tag>"
				+ "<textfield id=\"name\" placeholder=\"Your name\"/>"
				+ "<button id=\"ok\" text=\"OK\" onTap=\"ok\"/>"
				+ "<counter-widget id=\"counter\"><layout><button id=\"plus\" onTap=\"count\"/>"
				+ "<button id=\"done\" onTap=\"ok\"/></layout></counter-widget></layout>");
		scene.loadSceneXML("tree.xml", root);

		ViewGroup main = view("main");
		assertSame(main, root.getChildAt(0));
		// Four children (title, name, ok, counter): the unknown tag and the label inside it are
		// dropped, which is why name sits at index 1.
		assertEquals(4, main.getChildCount());
		assertEquals("Hello", this.<TextView>view("title").getText().toString());
		assertSame(main.getChildAt(1), view("name"));
		assertEquals("Your name", this.<EditText>view("name").getHint().toString());
		assertNull(view("lost"));
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view("title").getLayoutParams();
		// At two pixels per unit, {100,-2} becomes a width of 200 with -2 kept as WRAP_CONTENT,
		// and position {10,20} becomes margins of 20 and 40.
		assertEquals(Arrays.asList(200, ViewGroup.LayoutParams.WRAP_CONTENT, 20, 40),
				Arrays.asList(params.width, params.height, params.leftMargin, params.topMargin));

		// taps are resolved when they happen: a listener added after the build counts
		List<String> taps = new ArrayList<>();
		scene.addOnTapListener("ok", v -> taps.add("ok " + XMLSceneUtils.getXMLId(v)));
		assertTrue(view("ok").performClick());
		assertTrue(view("plus").performClick());
		assertTrue(view("done").performClick());
		// ok and done both reach the scene's "ok" listener, which was added after the build; plus
		// is handled by the widget alone.
		assertEquals("[ok ok, ok done]", taps.toString());
		assertEquals("[count]", ((CounterWidget) scene.findBuildersById("counter").iterator().next()).taps.toString());
	}

	@Test
	public void aStyleSheetStylesTheViewsByElementClassAndIdWithInheritance() throws Exception {
		skin("look.css", "/* an id wins over a class, a class over an element, wherever they stand */\n"
				+ "#title, #missing { color: green; }\n"
				+ ".big { color: #FF0000; font-size: 200%; }\n"
				+ "label { color: blue; font-size: 10; }\n"
				+ "label.big { background-color: #0000FF; }\n"
				+ ".box { color: #FFFF00; font-size: 8px; background: url(../tile.png); background-repeat: repeat-x; }\n");
		skin("tile.png", AssetsTest.png(4, 4));
		skin("look.xml", "<layout id=\"main\" class=\"box\" cssFiles=\"look.css\">"
				+ "<label id=\"title\" class=\"big\" text=\"T\"/><label id=\"plain\" text=\"P\"/>"
				+ "<layout id=\"inner\"><button id=\"ok\" text=\"OK\"/></layout></layout>");
		scene.loadSceneXML("look.xml", root);
		scene.applyCSS(root);

		TextView title = view("title");
		// #title's green wins over .big's red and label's blue.
		assertEquals(0xFF008000, title.getCurrentTextColor());
		assertEquals(56f, title.getTextSize(), 0.01);
		// label.big sets the background, which plain, a label without the class, does not get.
		assertEquals(0xFF0000FF, ((ColorDrawable) title.getBackground()).getColor());
		TextView plain = view("plain");
		assertEquals(0xFF0000FF, plain.getCurrentTextColor());
		// label's font-size 10 becomes 20 pixels.
		assertEquals(20f, plain.getTextSize(), 0.01);
		assertNull(plain.getBackground());
		// a button inherits colour and size through the inner layout, not the background
		Button ok = view("ok");
		assertEquals(0xFFFFFF00, ok.getCurrentTextColor());
		// .box's 8px arrives as 16, so px values are doubled too, and the button inherits it
		// through the inner layout, which gets no background.
		assertEquals(16f, ok.getTextSize(), 0.01);
		assertNull(view("inner").getBackground());
		CSSBitmapDrawable tile = (CSSBitmapDrawable) view("main").getBackground();
		// repeat-x tiles horizontally only and leaves the vertical tile mode null.
		assertEquals(Shader.TileMode.REPEAT, tile.getTileModeX());
		assertNull(tile.getTileModeY());
	}

	@Test
	public void aLaterRuleOfOneViewOverridesOnlyWhatItSets() throws Exception {
		skin("frame.css", ".framed { background-image: url(logo.png); color: red; }\n"
				+ "#framed { background-color: #dddddd; color: green; }\n");
		skin("logo.png", AssetsTest.png(4, 4));
		skin("frame.xml", "<layout><label id=\"framed\" class=\"framed\"/></layout>");
		scene.loadSceneXML("frame.xml", root);
		scene.applyCSS("frame.css", root);

		// the id's colour joins the class's image, which is drawn when both are set
		TextView framed = view("framed");
		assertTrue(framed.getBackground() instanceof CSSBitmapDrawable);
		// The id rule changes the colour but does not drop the class's image, so the background
		// stays a bitmap.
		assertEquals(0xFF008000, framed.getCurrentTextColor());
	}

	@Test
	public void aMalformedFileTakesTheWayItsCallerHandles() throws Exception {
		skin("broken.xml", "<layout><label id=\"title\"></layout>");
		try {
			scene.loadSceneXML("broken.xml", root);
			fail();
		} catch (RuntimeException e) {
			// The parse error reaches the caller as a RuntimeException naming the file.
			assertEquals("Error parsing or missing XML file - broken.xml", e.getMessage());
		}
		// a broken welcome-back scene leaves a plain toast
		skin("WelcomeBackToastWidget.xml", "<welcome-back-toast-widget><label");
		new RaveToastImplementation().showWelcomeUserToast(activity, "Ann");
		shadowOf(Looper.getMainLooper()).idle();
		// The toast falls back to plain text with the user's name.
		assertEquals("Welcome back, Ann", ShadowToast.getTextOfLatestToast());

		// the rules a broken style sheet still holds apply
		skin("broken.css", "label { color: red; } } label { color");
		skin("scene.xml", "<layout><label id=\"title\"/></layout>");
		scene.loadSceneXML("scene.xml", root);
		scene.applyCSS("broken.css", root);
		// The rule before the stray brace still applies.
		assertEquals(0xFFFF0000, this.<TextView>view("title").getCurrentTextColor());
		try {
			scene.applyCSS("missing.css", root);
			fail();
		} catch (NoSuchElementException e) {
			// A missing style sheet throws NoSuchElementException, unlike a malformed one.
			assertEquals("CSS file not found: missing.css", e.getMessage());
		}
	}
}
