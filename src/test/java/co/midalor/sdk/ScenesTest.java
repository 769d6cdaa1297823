/*
 * Robolectric tests that build scenes from XML scene files styled with CSS, show them as overlays,
 * fragments, content views and activities, and check how they stack and are rebuilt when the
 * game's activity stops and another starts. Most tests call start or startSignedIn from the base
 * class first, then show, which writes the scene into the skin folder and shows it as an overlay
 * over the game's activity. The SDK widgets in those scenes are driven by taps against the
 * backend, and results, intent senders and permission requests pass through RaveUniversalActivity
 * as a proxy. Message displays, toasts, protected clicks, delayed results and a local HTTP scene
 * server are covered too. The static Scene.sceneFile and the Facebook account state are shared
 * across tests, so reset restores them before and after each one.
 */
package co.midalor.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import co.midalor.sdk.core.RaveAuthentication;
import co.midalor.sdk.core.RaveToast;
import co.midalor.sdk.core.RaveTwoFactorAuthentication.RaveTwoFactorChallengeListener;
import co.midalor.sdk.core.RaveTwoFactorAuthenticationURLHandler;
import co.midalor.sdk.internal.Constants;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.sdk.ui.ProtectedClickListener;
import co.midalor.sdk.ui.RaveClickGroup;
import co.midalor.sdk.ui.RaveConnectController;
import co.midalor.sdk.ui.RaveMessageDisplay;
import co.midalor.sdk.ui.RaveSceneConfiguration;
import co.midalor.sdk.ui.RaveSceneConfiguration.SceneType;
import co.midalor.sdk.ui.SceneContextView;
import co.midalor.sdk.ui.xmlscene.builder.widget.ChangePasswordWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.ChangeUserNameWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.EditProfilePictureWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.RaveConnectFriendsWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.RaveConnectWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.TwoFactorAuthenticationWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.UserProfilePictureWidget;
import co.midalor.stubs.BackendStandIn;
import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;

import com.facebook.FacebookStandIn;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scenes: XML scene files with CSS shown as overlays, fragments, content views and activities,
 * stacked across activity restarts; the SDK's widgets working through the managers; the universal
 * activity as proxy; message displays and toasts.
 */
public class ScenesTest extends AccountsTestCase {

	/**
	 * Application context used to find the skin directory and to read files back through the
	 * assets context.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** A game's scene: builds the scene file named by sceneFile, styled, into its root view. */
	public static class Scene extends RaveSceneContext {
		/**
		 * Static so that every Scene reads the same file name, including those the SDK builds from
		 * the class and those built by SceneFragment and SceneView. A test that changes it must
		 * restore it, and reset also restores it around every test.
		 */
		static String sceneFile = "scene.xml";
		/**
		 * Log of lifecycle calls, taps and results in order, which tests compare as strings such
		 * as "[resume, ok, pause]".
		 */
		final List<String> events = new ArrayList<>();

		public Scene(Activity activity) {
			super(activity);
		}

		@Override
		public ViewGroup createDefaultRootView() {
			// The base class supplies the empty root. The XML is loaded into it first and the CSS
			// is applied afterwards, so the views that the style sheets target already exist when
			// styles are matched.
			ViewGroup root = super.createDefaultRootView();
			loadSceneXML(sceneFile, root);
			applyCSS(root);
			return root;
		}

		@Override
		public void onResume() {
			// The entry is logged after the base resume returns, so its place in the log marks a
			// completed resume.
			super.onResume();
			events.add("resume");
		}

		@Override
		public void onPause() {
			super.onPause();
			events.add("pause");
		}

		/** As a game's scene does, hands the results on to its picture widget. */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// The entry reads "result <request> <code>". For example, request 5 with RESULT_OK
			// (-1) logs "result 5 -1", and request 6 with RESULT_CANCELED (0) logs "result 6 0".
			super.onActivityResult(requestCode, resultCode, data);
			events.add("result " + requestCode + " " + resultCode);
			// Every builder with the id edit-picture gets the result, so a scene without that
			// widget finds none and skips the loop. A builder of another type with that id would
			// fail the cast.
			for (IXMLSceneConcreteViewBuilder builder : findBuildersById("edit-picture")) {
				((EditProfilePictureWidget) builder).onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/** A game's fragment showing the scene file. */
	public static class SceneFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Each created view builds a new Scene bound to the fragment's activity, and it reads
			// Scene.sceneFile at that moment.
			return new Scene(getActivity()).createDefaultRootView();
		}
	}

	/** A game's view showing the scene file. */
	public static class SceneView extends FrameLayout {
		public SceneView(Context context) {
			super(context);
			// The context must be an Activity, because Scene needs one; any other context fails
			// this cast.
			addView(new Scene((Activity) context).createDefaultRootView());
		}
	}

	@Before
	@After
	public void reset() {
		// Runs before and after each test, so static state left by one test cannot leak into the
		// next.
		FacebookStandIn.reset();
		Scene.sceneFile = "scene.xml";
	}

	/** Writes a file into the skin folder, where the assets context looks first. */
	private void skinFile(String name, String content) throws Exception {
		// The file goes under resources/default/ inside the skin's default directory. That is the
		// same relative name by which skinText and the scenes later look it up.
		File file = new File(Constants.getSkinDefaultDirectoryPath(app), "resources/default/" + name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		// Clears the cache so the next lookup reads the disk, not an older copy of a file with the
		// same name.
		RaveAssetsContext.getInstance().resetCachedResources();
		// Returns only once the assets context yields exactly the new content. Callers can
		// therefore show a scene right away and get this version.
		waitUntil(() -> content.equals(skinText(name)));
	}

	/** The file as the assets context finds it, or null. */
	private String skinText(String name) {
		// try-with-resources skips close when the resource is null, so a missing file returns null
		// here without an exception.
		try (InputStream in = RaveAssetsContext.getInstance().getFile(app, name)) {
			return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// Rethrown unchecked so that skinText can be used inside wait conditions and lambdas
			// without declaring IOException.
			throw new UncheckedIOException(e);
		}
	}

	/** Shows the scene (the one in the skin folder when xml is null) over the game's activity. */
	private Scene show(String xml) throws Exception {
		// A null xml leaves whatever scene.xml is already in the skin folder, for example the one
		// the scene client downloaded.
		if (xml != null) {
			skinFile(Scene.sceneFile, xml);
		}
		// The configuration names the activity class and the scene class; the SDK constructs the
		// Scene itself. The -1 request code and the null arguments mean no result is expected and
		// no extras are passed.
		RaveSceneConfiguration.create(SceneType.OVERLAYVIEW, RaveUniversalActivity.class, Scene.class).showScene(activity, null, -1, null);
		// Relies on the new scene being the top non-dialog view as soon as showScene returns. The
		// cast fails if some other scene context is on top.
		return (Scene) MidaLor.getManager().getSceneViewManager().getTopNonDialogView().getSceneContext();
	}

	@SuppressWarnings("unchecked")
	private static <T> T widget(Scene scene, String id) {
		// Takes the first builder with that id. It throws NoSuchElementException when none exists,
		// and the unchecked cast fails only where the caller assigns the result.
		return (T) scene.findBuildersById(id).iterator().next();
	}

	private static void tap(Scene scene, String id) {
		// performClick returns true only when a click listener ran, so this also catches a view
		// that has no tap handler.
		assertTrue(scene.<View>findViewByXMLId(id).performClick());
	}

	private static String text(Scene scene, String id) {
		return scene.<TextView>findViewByXMLId(id).getText().toString();
	}

	/** The scene views shown, in the dialog that holds them over the game's activity. */
	private static int sceneViews() {
		// With no base dialog, as after onStop has taken the scenes down, no scene views are
		// shown.
		Dialog base = MidaLor.getManager().getSceneViewManager().getBaseDialog();
		if (base == null) {
			return 0;
		}
		ViewGroup content = base.findViewById(android.R.id.content);
		int count = 0;
		// Counts only direct children of the dialog's content that are SceneContextView instances.
		// Other views in that container are not counted.
		for (int i = 0; i < content.getChildCount(); i++) {
			count += content.getChildAt(i) instanceof SceneContextView ? 1 : 0;
		}
		return count;
	}

	/** Opens the universal activity the last start asked for from that activity. */
	private static RaveUniversalActivity next(Activity from) {
		// Each call consumes the intent it returns, so consecutive calls yield consecutive starts.
		// The assertion fails when nothing was started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		// setup drives the activity through create, start and resume, so the proxy acts on the
		// intent before it is returned.
		return Robolectric.buildActivity(RaveUniversalActivity.class, intent).setup().get();
	}

	private static String lastToast() {
		// Runs the tasks posted to the main looper first, so a toast posted there has been shown
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** The last toast as a welcome-back toast: its label, styled, built from its scene file. */
	private static String welcomeBack() {
		shadowOf(Looper.getMainLooper()).idle();
		// The label is found by its XML id inside the toast's view. Its white text colour shows
		// that the toast was built from its scene file and styled, not shown as plain text.
		TextView label = (TextView) XMLSceneUtils.findXMLViewById(ShadowToast.getLatestToast().getView(), "toast-label");
		assertEquals(Color.WHITE, label.getCurrentTextColor());
		return label.getText().toString();
	}

	@Test
	public void anOverlaySceneIsStyledStackedAndRebuiltOnTheNextActivity() throws Exception {
		start();
		// One rule matches by class (.big, red text) and one by id (#ok, green background). Both
		// are checked below.
		skinFile("scene.css", ".big { color: #FF0000; } #ok { background-color: #00FF00; }");
		String xml = "<layout cssFiles=\"scene.css\"><label id=\"title\" class=\"big\" text=\"Hello\"/>"
				+ "<textfield id=\"name\"/><button id=\"ok\" text=\"OK\" onTap=\"ok\"/></layout>";
		Scene first = show(xml);
		assertEquals("Hello", text(first, "title"));
		// 0xFFFF0000 is opaque red, which comes from the .big rule on the title label.
		assertEquals(0xFFFF0000, first.<TextView>findViewByXMLId("title").getCurrentTextColor());
		assertEquals(0xFF00FF00, ((ColorDrawable) first.findViewByXMLId("ok").getBackground()).getColor());
		// The tap listener logs "ok". tap then asserts that a click listener actually ran.
		first.addOnTapListener("ok", v -> first.events.add("ok"));
		tap(first, "ok");
		first.<TextView>findViewByXMLId("name").setText("Ann");

		// a second scene on top sends the first to the back
		Scene second = show(xml);
		// Both overlay scenes sit in the same base dialog, one above the other.
		assertEquals(2, sceneViews());
		// resume comes from showing the first scene, ok from the tap, and pause from the second
		// scene covering it.
		assertEquals("[resume, ok, pause]", first.events.toString());
		// the game's activity stops, another starts: the stack is rebuilt on it with its input
		MidaLor.onStop(activity);
		// Stopping the game's activity takes every scene view down, so no base dialog content
		// remains.
		assertEquals(0, sceneViews());
		Activity next = Robolectric.buildActivity(Activity.class).setup().get();
		MidaLor.onStart(next);
		// Starting another activity rebuilds both scenes in the same order. The first scene's view
		// now belongs to the new activity, and the text typed into it survives.
		assertEquals(2, sceneViews());
		assertEquals(next, first.getView().getContext());
		assertEquals("Ann", text(first, "name"));
		// Finishing the top scene leaves one view and resumes the first scene, which logs a second
		// resume.
		second.finish();
		assertEquals(1, sceneViews());
		assertEquals("[resume, ok, pause, resume]", first.events.toString());
	}

	@Test
	public void activityFragmentAndContentViewScenesOpenInTheirActivities() throws Exception {
		start();
		skinFile("scene.xml", "<layout><label id=\"title\" text=\"Hello\"/></layout>");
		Bundle extras = new Bundle();
		extras.putString("level", "3");
		// An ACTIVITY scene is started for a result with request code 7. The extras are expected
		// back under EXTRA_BUNDLE_KEY in the started intent.
		RaveSceneConfiguration.create(SceneType.ACTIVITY, null, RaveUniversalActivity.class).showScene(activity, null, 7, extras);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(7, started.requestCode);
		assertEquals("3", started.intent.getBundleExtra(RaveSceneConfiguration.EXTRA_BUNDLE_KEY).getString("level"));

		// Each type opens RaveUniversalActivity: FRAGMENT with SceneFragment and CONTENTVIEW with
		// SceneView. Both end up showing the title label from the skin's scene.xml.
		for (SceneType type : new SceneType[] {SceneType.FRAGMENT, SceneType.CONTENTVIEW}) {
			Class<?> shown = type == SceneType.FRAGMENT ? SceneFragment.class : SceneView.class;
			RaveSceneConfiguration.create(type, RaveUniversalActivity.class, shown).showScene(activity, null, -1, null);
			View content = next(activity).findViewById(android.R.id.content);
			assertEquals("Hello", ((TextView) XMLSceneUtils.findXMLViewById(content, "title")).getText().toString());
		}
	}

	@Test
	public void theUniversalActivityProxiesResultsIntentSendersAndPermissionRequests() throws Exception {
		// The plugin is registered before start, so it is known when the phone book is connected
		// later.
		RaveAuthentication.registerConnectPlugin("Phonebook");
		start();
		Scene scene = show("<layout/>");
		Intent pick = new Intent(Intent.ACTION_PICK);
		// A scene has no activity of its own, so the start goes through the proxy activity.
		scene.startActivityForResult(pick, 5);
		RaveUniversalActivity proxy = next(activity);
		// Delivering the result to the proxy finishes it, and the result is passed on to the
		// scene.
		shadowOf(proxy).receiveResult(pick, Activity.RESULT_OK, null);
		assertTrue(proxy.isFinishing());

		IntentSender sender = PendingIntent.getActivity(app, 0, new Intent("pay"), PendingIntent.FLAG_IMMUTABLE).getIntentSender();
		// Request code 6 with no fill-in intent and zero flags. The proxy is expected to launch
		// this exact sender.
		scene.startIntentSenderForResult(sender, 6, null, 0, 0, 0);
		proxy = next(activity);
		assertEquals(sender, shadowOf(proxy).getLastIntentSenderRequest().intentSender);
		shadowOf(proxy).callOnActivityResult(6, Activity.RESULT_CANCELED, null);
		// Both results reach Scene.onActivityResult in order: 5 with RESULT_OK (-1) and 6 with
		// RESULT_CANCELED (0).
		assertEquals("[resume, result 5 -1, result 6 0]", scene.events.toString());

		// connecting the phone book asks for the contacts permission through the proxy
		AtomicReference<Object> connected = new AtomicReference<>();
		// connected stays null until the callback runs, then holds OK or the error.
		MidaLor.connectTo("Phonebook", e -> connected.set(e == null ? OK : e));
		proxy = next(activity);
		ShadowActivity.PermissionsRequest request = shadowOf(proxy).getLastRequestedPermission();
		assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS), Arrays.asList(request.requestedPermissions));
		// The permission is granted in the shadow application before the result is delivered, so a
		// later permission check agrees with the granted result passed below.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		// The result is delivered directly to the proxy, using the request code it chose itself.
		proxy.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		waitUntil(() -> connected.get() != null);
		assertOk(connected.get());
		assertTrue(MidaLor.isPluginReady("Phonebook"));
	}

	@Test
	public void profileWidgetsChangeTheNameAndPasswordAndRecommendByEmail() throws Exception {
		startSignedIn("ann@example.com", "secret");
		Scene scene = show("<layout>"
				+ "<change-user-name-widget id=\"name\"><layout><textfield id=\"user-name-field\"/>"
				+ "<button id=\"save-name\" text=\"Save\" onTap=\"changeUserName\"/></layout></change-user-name-widget>"
				+ "<change-password-widget id=\"password\"><layout><textfield id=\"current-password-field\"/>"
				+ "<textfield id=\"new-password-field\"/><textfield id=\"confirm-password-field\"/>"
				+ "<button id=\"save-password\" text=\"Change\" onTap=\"changePassword\"/></layout></change-password-widget>"
				+ "<email-recommend-widget subject=\"Play with me\" htmlBody=\"&lt;b&gt;Fun&lt;/b&gt;\">"
				+ "<button id=\"recommend\" text=\"Recommend\" onTap=\"recommend\"/></email-recommend-widget></layout>");
		// The spaces around the name are expected to be trimmed, so the saved user name is
		// "annie".
		scene.<TextView>findViewByXMLId("user-name-field").setText(" annie ");
		// The completion listener is set before the tap, so the asynchronous outcome reaches call.
		assertOk(call(l -> {
			ChangeUserNameWidget.class.cast(widget(scene, "name")).setCompletionListener(l);
			tap(scene, "save-name");
		}));
		assertEquals("annie", MidaLor.getCurrentUser().getUsername());

		scene.<TextView>findViewByXMLId("current-password-field").setText("secret");
		scene.<TextView>findViewByXMLId("new-password-field").setText("better");
		// The confirmation differs from the new password, so the widget fails with a RaveException
		// carrying this message.
		scene.<TextView>findViewByXMLId("confirm-password-field").setText("bettor");
		ChangePasswordWidget password = widget(scene, "password");
		assertEquals("Passwords do not match", ((RaveException) call(l -> {
			password.setCompletionListener(l);
			tap(scene, "save-password");
		})).getMessage());
		scene.<TextView>findViewByXMLId("confirm-password-field").setText("better");
		assertOk(call(l -> {
			password.setCompletionListener(l);
			tap(scene, "save-password");
		}));
		// After a successful change the new password field is cleared.
		assertEquals("", text(scene, "new-password-field"));
		// Signing in with the new password shows that the change reached the backend.
		assertOk(call(l -> MidaLor.authenticationManager.signInWithEmail("ann@example.com", "better", l)));

		tap(scene, "recommend");
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("Play with me", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The htmlBody attribute is written with XML entities, and parsing turns them back into
		// markup in the mail intent.
		assertEquals("<b>Fun</b>", mail.getStringExtra(Intent.EXTRA_HTML_TEXT));
	}

	@Test
	public void pictureWidgetsPickUploadAndShowTheProfilePicture() throws Exception {
		start();
		Scene scene = show("<layout><edit-profile-picture-widget id=\"edit-picture\">"
				+ "<button id=\"pick\" text=\"Picture\" onTap=\"changePicture\"/></edit-profile-picture-widget>"
				+ "<user-profile-picture-widget id=\"picture\"><image id=\"picture-image\"/></user-profile-picture-widget></layout>");
		EditProfilePictureWidget edit = widget(scene, "edit-picture");
		AtomicReference<String> picked = new AtomicReference<>();
		// The widget starts the picker through this scene, and Scene.onActivityResult hands the
		// picker's result back to it.
		edit.setSceneContext(scene);
		edit.setListener(new EditProfilePictureWidget.ProfilePictureListener() {
			@Override
			public void profilePictureSelected(String path) {
				picked.set(path);
			}

			@Override
			public void onError(RaveException e) {
				picked.set("error " + e);
			}
		});
		tap(scene, "pick");
		// the picker runs through the proxy and answers with a picture of the gallery
		RaveUniversalActivity proxy = next(activity);
		// The proxy started the gallery pick for a result.
		Intent pick = shadowOf(proxy).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File gallery = new File(app.getCacheDir(), "gallery.png");
		// A small PNG produced by AssetsTest is written to the cache, so the picked URI points to
		// a real image file.
		Files.write(gallery.toPath(), AssetsTest.png(4, 6));
		// The result reaches the scene and then the widget. The widget reports either a file path
		// or an error through the listener.
		shadowOf(proxy).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery)));
		waitUntil(() -> picked.get() != null);
		// Uploading the picked path gives the current user a picture URL.
		assertOk(call(l -> edit.uploadPhoto(picked.get(), l)));
		assertNotNull(MidaLor.getCurrentUser().getPictureURL());

		ImageView image = scene.findViewByXMLId("picture-image");
		// Setting the user starts loading the picture into the image view asynchronously, so the
		// test waits for a drawable.
		UserProfilePictureWidget.class.cast(widget(scene, "picture")).setUser(MidaLor.getCurrentUser());
		waitUntil(() -> image.getDrawable() != null);
	}

	@Test
	public void theTwoFactorWidgetEnablesAndDisablesIt() throws Exception {
		startSignedIn("ann@example.com", "secret");
		Scene scene = show("<layout><two-factor-authentication-widget id=\"two-factor\"><layout>"
				+ "<label id=\"two-factor-status-label\"/><button id=\"enable-two-factor-view\" text=\"Enable\" onTap=\"toggle\"/>"
				+ "<button id=\"disable-two-factor-view\" text=\"Disable\" onTap=\"toggle\"/></layout></two-factor-authentication-widget></layout>");
		TwoFactorAuthenticationWidget widget = widget(scene, "two-factor");
		// Binds the widget to the scene before its status label and buttons are read.
		widget.init(scene);
		// While two-factor authentication is off, the status reads the disabled key and the
		// disable button is hidden.
		assertEquals("RSTwoFactorDisabled", text(scene, "two-factor-status-label"));
		assertEquals(View.GONE, scene.findViewByXMLId("disable-two-factor-view").getVisibility());
		// the authenticator app shows the code for the provisioning URL
		AtomicReference<RaveTwoFactorChallengeListener> asked = new AtomicReference<>();
		// The activation policy stores the challenge listener instead of answering it. The URL
		// handler answers later.
		MidaLor.twoFactorAuthenticationManager.setActivationPolicy(asked::set);
		MidaLor.twoFactorAuthenticationManager.setUrlHandler(new RaveTwoFactorAuthenticationURLHandler() {
			@Override
			public boolean canHandleURL(String url) {
				return true;
			}

			@Override
			public void handleUrl(String url) {
				// The code is computed from the secret in the provisioning URL's query. asked must
				// already be set by the activation policy when this runs.
				asked.get().onComplete(BackendStandIn.otpCode(Uri.parse(url).getQueryParameter("secret")));
			}
		});
		List<String> events = new ArrayList<>();
		widget.setListener(new TwoFactorAuthenticationWidget.TwoFactorAuthenticationListener() {
			@Override
			public void onError(RaveException exception) {
				events.add("error " + exception);
			}

			@Override
			public void onTwoFactorEnabled(List<String> codes) {
				events.add("enabled");
				// Once enabled, the deactivation policy answers its challenge with the first
				// recovery code, so the later disable can complete.
				MidaLor.twoFactorAuthenticationManager.setDeactivationPolicy(l -> l.onComplete(codes.get(0)));
			}

			@Override
			public void onTwoFactorDisabled() {
				events.add("disabled");
			}
		});
		tap(scene, "enable-two-factor-view");
		// Confirms the enable prompt that the widget's tap opened.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> events.size() == 1);
		assertEquals("RSTwoFactorEnabled", text(scene, "two-factor-status-label"));
		// After enabling, the status switches and the enable button is hidden.
		assertEquals(View.GONE, scene.findViewByXMLId("enable-two-factor-view").getVisibility());

		tap(scene, "disable-two-factor-view");
		// Confirms the disable prompt; the deactivation policy set above then answers the
		// challenge.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> events.size() == 2);
		assertEquals("[enabled, disabled]", events.toString());
		assertEquals(View.VISIBLE, scene.findViewByXMLId("enable-two-factor-view").getVisibility());
		// Releases the widget after the test.
		widget.destroy();
	}

	@Test
	public void connectWidgetsConnectAndDisconnectThePlugin() throws Exception {
		RaveAuthentication.registerConnectPlugin("Facebook");
		// the start's readiness checks end before the taps, so none answers after the disconnect
		AtomicInteger loginRuns = new AtomicInteger();
		((RaveCoreAuthentication) MidaLor.authenticationManager).setLoginSystemRunListener(e -> loginRuns.incrementAndGet());
		start();
		waitUntil(() -> loginRuns.get() >= 2);
		FacebookStandIn.setSignedInAccount("Fay", "fb-1", "fb-token");
		// The same token and id are registered in the Facebook account state and on the backend,
		// so a login with the plugin resolves to that account.
		backend.addExternalAccount("facebook", "fb-token", "fb-1", "Fay");
		Scene scene = show("<layout><facebook-connect-widget id=\"fb\" connectedMessage=\"Connected!\">"
				+ "<button id=\"connect-view-Facebook\" text=\"Connect\" onTap=\"toggle\"/>"
				+ "<button id=\"disconnect-view-Facebook\" text=\"Disconnect\" onTap=\"toggle\"/></facebook-connect-widget>"
				+ "<sign-in-with-facebook-widget><button id=\"sign-in\" text=\"Sign in\" onTap=\"signInWithFacebook\"/></sign-in-with-facebook-widget>"
				+ "<game-center-widget><button id=\"game-center\" text=\"Game Center\"/></game-center-widget></layout>");
		View connect = scene.findViewByXMLId("connect-view-Facebook");
		View disconnect = scene.findViewByXMLId("disconnect-view-Facebook");
		RaveConnectWidget widget = widget(scene, "fb");
		List<Boolean> toggles = new ArrayList<>();
		// The listener receives true on connect and false on disconnect.
		widget.init(scene, new RaveConnectController("Facebook"), toggles::add);
		// The click group ties the connect and disconnect views together, so one taken tap blocks
		// the other until it ends.
		widget.setClickGroup(new RaveClickGroup(connect, disconnect));
		assertEquals(View.GONE, disconnect.getVisibility());
		// a second tap while connecting is not taken
		connect.performClick();
		// The second tap comes while the first connect is still running, so only one toggle is
		// expected.
		connect.performClick();
		waitUntil(() -> toggles.size() == 1);
		assertTrue(MidaLor.isPluginReady("Facebook"));
		assertEquals(View.GONE, connect.getVisibility());
		assertEquals(View.VISIBLE, disconnect.getVisibility());
		// The widget's connectedMessage attribute is shown as a toast after connecting.
		assertEquals("Connected!", lastToast());

		disconnect.performClick();
		waitUntil(() -> toggles.size() == 2);
		// One connect and one disconnect, in that order.
		assertEquals("[true, false]", toggles.toString());
		assertFalse(MidaLor.isPluginReady("Facebook"));
		assertEquals(View.VISIBLE, connect.getVisibility());

		assertOk(call(l -> {
			((co.midalor.sdk.ui.widget.facebook.LoginWidgetBuilder) widget(scene, "sign-in-with-facebook-widget")).setCompletionListener(l);
			tap(scene, "sign-in");
		}));
		assertTrue(MidaLor.isPluginReady("Facebook"));
		// there is no Game Center on Android: its widget takes no room
		assertEquals(0, scene.findViewByXMLId("game-center").getLayoutParams().width);
	}

	@Test
	public void theFriendsWidgetFindsAndForgetsTheFacebookFriends() throws Exception {
		RaveAuthentication.registerConnectPlugin("Facebook");
		start();
		// Bo plays with his Facebook account; Fay, his friend there, is a guest yet
		FacebookStandIn.setSignedInAccount("Bo", "fb-2", "fb-token-2");
		// Each account is registered in both the Facebook account state and the backend, by the
		// same token and id.
		backend.addExternalAccount("facebook", "fb-token-2", "fb-2", "Bo");
		assertOk(call(l -> MidaLor.loginWith("Facebook", l)));
		assertOk(call(MidaLor::logOut));
		// The first Facebook account signs in and out, and then the cross-app login check runs,
		// before the second Facebook account is set up.
		assertOk(call(l -> MidaLor.authenticationManager.checkCrossAppLogin(l)));
		FacebookStandIn.setSignedInAccount("Fay", "fb-1", "fb-token");
		backend.addExternalAccount("facebook", "fb-token", "fb-1", "Fay");
		// On the backend, the two external ids are friends.
		backend.addExternalFriends("facebook", "fb-1", "fb-2");
		Scene scene = show("<layout><add-fb-friends-widget id=\"friends\" contactsAddedMessage=\"Friends added\">"
				+ "<button id=\"find-friends-view-Facebook\" text=\"Find friends\" onTap=\"toggle\"/>"
				+ "<button id=\"forget-friends-view-Facebook\" text=\"Forget friends\" onTap=\"toggle\"/></add-fb-friends-widget></layout>");
		// Binds the widget to the scene, which sets the initial visibility of its find and forget
		// views.
		RaveConnectFriendsWidget.class.cast(widget(scene, "friends")).init(scene);
		View find = scene.findViewByXMLId("find-friends-view-Facebook");
		View forget = scene.findViewByXMLId("forget-friends-view-Facebook");
		assertEquals(View.GONE, forget.getVisibility());
		find.performClick();
		// Finding friends runs asynchronously; the forget view appearing marks its end.
		waitUntil(() -> forget.getVisibility() == View.VISIBLE);
		assertEquals("Friends added", lastToast());
		assertOk(call(l -> MidaLor.contactsManager.updateAll(l)));
		// After the contacts update, the first contact is the other Facebook account.
		assertEquals("Bo", MidaLor.contactsManager.getAll().get(0).getDisplayName());

		forget.performClick();
		// Forgetting is checked without waiting: the find view returns and friend sync for the
		// plugin is off.
		assertEquals(View.VISIBLE, find.getVisibility());
		assertFalse(MidaLor.contactsManager.isFriendSyncEnabled("Facebook"));
	}

	@Test
	public void theMessageDisplayShowsOverTheSceneAndAgainAfterARestart() throws Exception {
		start();
		RaveMessageDisplay display = MidaLor.getMessageDisplay();
		List<Integer> answers = new ArrayList<>();
		// The answer is the index of the chosen button, so "No" (the negative button) gives 1.
		display.showPositiveNegativeMessage("Title", "Leave?", new CharSequence[] {"Yes", "No"}, answers::add);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		MidaLor.onStop(activity);
		// Stopping the game's activity hides the dialog.
		assertFalse(dialog.isShowing());
		MidaLor.onStart(activity);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// After the restart the message is shown again in a new dialog, not the old one.
		assertNotSame(dialog, again);
		again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[1]", answers.toString());
		// the back key cancels, as the negative button does
		display.showPositiveNegativeMessage("Title", "Leave?", new CharSequence[] {"Yes", "No"}, answers::add);
		// Cancelling is reported as the negative answer, so 1 is logged again.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[1, 1]", answers.toString());

		// over a scene, a message is the scene's own dialog, and the scene shows progress itself
		Scene scene = show("<layout/>");
		display.showMessage("Hi");
		// Over a scene, the message dialog's view is a TextView holding the message.
		assertEquals("Hi", ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
		// The scene shows and dismisses its own progress dialog; the latest dialog reflects each
		// call.
		scene.showProgressDialog();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		scene.dismissProgressDialog();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void welcomeToastsShowOnStartAuthenticationAndPersonalizationAsTheSettingsSay() throws Exception {
		RaveAuthentication.registerConnectPlugin("Facebook");
		start();
		RaveToast.showToast(activity, "Hello");
		assertEquals("Hello", lastToast());
		// a guest connecting Facebook is personalized; signing in is authentication
		FacebookStandIn.setSignedInAccount("Fay", "fb-1", "fb-token");
		backend.addExternalAccount("facebook", "fb-token", "fb-1", "Fay");
		assertOk(call(l -> MidaLor.loginWith("Facebook", l)));
		// A guest who connects Facebook is personalized and gets the "Welcome, " toast with the
		// account name.
		assertEquals("Welcome, Fay", lastToast());
		assertOk(call(l -> MidaLor.authenticationManager.signUpWithEmail("ann@example.com", "secret", l)));
		assertOk(call(l -> MidaLor.authenticationManager.signInWithEmail("ann@example.com", "secret", l)));
		// Signing in with email is authentication. Its toast is the styled welcome-back toast
		// built from a scene file, whose label welcomeBack reads.
		assertEquals("Welcome back, ann", welcomeBack());
		// Destroying and configuring again acts as a new app launch. Resetting the toasts ensures
		// that the toast checked after start is a new one.
		MidaLor.destroy();
		configure();
		ShadowToast.reset();
		RaveAuthentication.registerConnectPlugin("Facebook");
		start();
		// On startup the remembered user gets the welcome-back toast again.
		assertEquals("Welcome back, ann", welcomeBack());

		MidaLor.destroy();
		configure();
		RaveSettings.set(RaveSettings.WelcomeBackToast.ShowOnAppStartup, false);
		RaveSettings.set(RaveSettings.WelcomeBackToast.ShowOnAuthentication, false);
		// All three welcome-back triggers are turned off before start.
		RaveSettings.set(RaveSettings.WelcomeBackToast.ShowOnPersonalization, false);
		ShadowToast.reset();
		RaveAuthentication.registerConnectPlugin("Facebook");
		start();
		assertOk(call(l -> MidaLor.authenticationManager.signInWithEmail("ann@example.com", "secret", l)));
		assertOk(call(MidaLor::logOut));
		FacebookStandIn.setSignedInAccount("Gus", "fb-2", "fb-token-2");
		backend.addExternalAccount("facebook", "fb-token-2", "fb-2", "Gus");
		assertOk(call(l -> MidaLor.loginWith("Facebook", l)));
		shadowOf(Looper.getMainLooper()).idle();
		// Neither the email sign-in nor the Facebook login shows any toast now.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void protectedClicksCountOnceUntilTheSceneResumes() throws Exception {
		start();
		String xml = "<layout><button id=\"ok\" text=\"OK\" onTap=\"ok\"/></layout>";
		Scene scene = show(xml);
		ProtectedClickListener listener = new ProtectedClickListener() {
			@Override
			public void onProtectedClick(View v) {
				scene.events.add("ok");
			}
		};
		// The same listener is registered as the scene's protected listener and as the button's
		// tap handler, and the button is made a click-protected view.
		scene.addProtectedClickListener(listener);
		scene.addOnTapListener("ok", listener);
		scene.addClickProtectedView(scene.findViewByXMLId("ok"));
		tap(scene, "ok");
		// Both taps run a click listener, but only the first one is counted. The log below holds a
		// single ok before the pause.
		tap(scene, "ok");
		scene.stopClicks();
		// Stopping clicks disables the protected view.
		assertFalse(scene.findViewByXMLId("ok").isEnabled());
		// another scene comes and goes: this one resumes and takes clicks again
		show(xml).finish();
		assertTrue(scene.findViewByXMLId("ok").isEnabled());
		tap(scene, "ok");
		// After the resume, one tap is counted again.
		assertEquals("[resume, ok, pause, resume, ok]", scene.events.toString());
	}

	@Test
	public void aResultForAStoppedSceneWaitsUntilItResumes() throws Exception {
		start();
		Scene scene = show("<layout/>");
		Intent pick = new Intent(Intent.ACTION_PICK);
		scene.startActivityForResult(pick, 5);
		RaveUniversalActivity proxy = next(activity);
		// The game's activity stops before the proxy gets its result.
		MidaLor.onStop(activity);
		shadowOf(proxy).receiveResult(pick, Activity.RESULT_OK, null);
		// The result is held while the scene is stopped, so nothing is logged for it yet.
		assertEquals("[resume, pause]", scene.events.toString());
		MidaLor.onStart(activity);
		// Starting again resumes the scene first.
		assertEquals("[resume, pause, resume]", scene.events.toString());
		shadowOf(Looper.getMainLooper()).idle();
		// The held result is delivered on the main looper only after the resume.
		assertEquals("[resume, pause, resume, result 5 -1]", scene.events.toString());
	}

	/** A scene server, as a game's developer runs one, serving one changing scene file. */
	private static HttpServer sceneServer(AtomicReference<String> scene) throws Exception {
		// Port 0 lets the system pick a free port; the test reads it back from the server address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		serve(server, "/version", () -> "{\"scene-server-version\":\"1.0\"}");
		// The listing holds one resource, default/scene.xml, with the MD5 of the current content.
		// Changing the content therefore changes the hash the client sees.
		serve(server, "/all-resources", () -> "{\"resources\":[{\"file_path\":\"default/scene.xml\",\"md5_hash\":\"" + md5(scene.get()) + "\"}]}");
		// Every request returns the current content, whatever its query.
		serve(server, "/resource-content", scene::get);
		server.start();
		return server;
	}

	private static void serve(HttpServer server, String path, Supplier<String> body) {
		server.createContext(path, exchange -> {
			// The body is read on every request, so a change to the reference is served from the
			// next request on.
			byte[] bytes = body.get().getBytes(StandardCharsets.UTF_8);
			// Status 200 with the exact byte length, not the character count, as the content
			// length.
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			// Closing the exchange ends the response, so the client's read completes.
			exchange.close();
		});
	}

	private static String md5(String text) {
		try {
			// Signum 1 keeps the number positive, and %032x pads it to 32 hex digits. A digest
			// starting with a zero byte would otherwise lose its leading zeros.
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
			// Java platforms are required to support MD5, so this only triggers in an unexpected
			// environment.
			throw new AssertionError(e);
		}
	}

	@Test
	public void theSceneClientRebuildsTheScenesTheSceneServerChanges() throws Exception {
		AtomicReference<String> scene = new AtomicReference<>("<layout><label id=\"title\" text=\"One\"/></layout>");
		HttpServer server = sceneServer(scene);
		try {
			// The host is set before start, so the scene client starts with this server.
			RaveSettings.set(RaveSettings.General.SceneServerHost, "http://127.0.0.1:" + server.getAddress().getPort());
			start();
			// Waits until the client has written the served file into the skin folder.
			waitUntil(() -> scene.get().equals(skinText("scene.xml")));
			// the client reloads the resources on the main thread once the file is written
			shadowOf(Looper.getMainLooper()).idle();
			// Null keeps the downloaded scene.xml instead of writing a new one.
			Scene shown = show(null);
			assertEquals("One", text(shown, "title"));
			// The new content has a new hash, so the client fetches it again and rebuilds the
			// shown scene.
			scene.set(scene.get().replace("One", "Two"));
			waitUntil(() -> "Two".equals(text(shown, "title")));
		} finally {
			// the game's activity stops, and the client with it
			MidaLor.onStop(activity);
			// Stops the server at once, without waiting for open exchanges.
			server.stop(0);
		}
	}

	@Test
	public void aMissingSceneFileFailsAndAMissingStyleSheetIsSkipped() throws Exception {
		start();
		Scene.sceneFile = "nothing.xml";
		try {
			new Scene(activity).createDefaultRootView();
			fail();
		} catch (RuntimeException e) {
			// A missing scene file makes createDefaultRootView throw with this message.
			assertEquals("Error parsing or missing XML file - nothing.xml", e.getMessage());
		}
		// Restored before show, which writes and loads the file by this name.
		Scene.sceneFile = "scene.xml";
		skinFile("scene.css", ".big { color: #FF0000; }");
		// nothing.css does not exist and is skipped; scene.css is still applied, so the label
		// turns red.
		Scene scene = show("<layout cssFiles=\"nothing.css scene.css\"><label id=\"title\" class=\"big\" text=\"Hi\"/></layout>");
		assertEquals(0xFFFF0000, scene.<TextView>findViewByXMLId("title").getCurrentTextColor());
	}
}
