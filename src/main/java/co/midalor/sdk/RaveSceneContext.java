/*
 * Turns an XML scene file into a live Android view tree, styles it, and then manages that scene
 * while it is on screen. Loading runs in four steps: build the views from the XML, assign Android
 * ids to tagged views, load any stylesheets named on views, and prefix each content description
 * with the scene name. After loading, the context keeps tap actions by name, handles progress and
 * alert dialogs, and gates clickable views across pause and resume. Activity results come back
 * directly, or through a static list of proxy listeners when the scene is not hosted as its own
 * Activity. While paused, those results are queued and only run after onResume.
 */
package co.midalor.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.ui.ProtectedClickListener;
import co.midalor.sdk.ui.ProxyResultListener;
import co.midalor.sdk.ui.RaveSceneListener;
import co.midalor.sdk.ui.SceneContextView;
import co.midalor.sdk.ui.widget.facebook.FacebookLoginWidgetBuilder;
import co.midalor.sdk.ui.widget.google.GoogleLoginWidgetBuilder;
import co.midalor.sdk.ui.xmlscene.attr.AnimationDurationAttribute;
import co.midalor.sdk.ui.xmlscene.attr.CSSClassSelectorAttribute;
import co.midalor.sdk.ui.xmlscene.attr.CSSFilesAttribute;
import co.midalor.sdk.ui.xmlscene.attr.CSSIdSelectorAttribute;
import co.midalor.sdk.ui.xmlscene.attr.ConnectedMessageAttribute;
import co.midalor.sdk.ui.xmlscene.attr.ContactsAddedMessage;
import co.midalor.sdk.ui.xmlscene.attr.HtmlBodyAttribute;
import co.midalor.sdk.ui.xmlscene.attr.PluginKeyNameAttribute;
import co.midalor.sdk.ui.xmlscene.attr.PresentationDurationAttribute;
import co.midalor.sdk.ui.xmlscene.attr.SubjectAttribute;
import co.midalor.sdk.ui.xmlscene.builder.widget.AddFacebookFriendsWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.AddGoogleFriendsWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.AddPhoneContactsWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.ChangePasswordWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.ChangeUserNameWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.EditProfilePictureWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.EmailRecommendWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.FacebookConnectWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.GameCenterWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.GameRecommendWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.GoogleConnectWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.PhoneBookConnectWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.RaveConnectFriendsWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.RaveConnectWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.TwoFactorAuthenticationWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.UserProfilePictureWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.WelcomeBackToastWidget;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.IOnTapListenerProvider;
import co.midalor.xmlscene.LayoutFactory;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.dimention.PDimension;
import co.midalor.xmlscene.attr.dimention.PSizeDimension;
import co.midalor.xmlscene.constants.XMLSceneGlobalConstants;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.impl.PCustomLayout;
import co.midalor.xmlscene.view.impl.PRelativeLayoutBuilder;

import com.valrabex.cssengine.CSSEngine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.regex.Pattern;

public class RaveSceneContext {

	/**
	 * Separator between stylesheet names in a view's CSS attribute, for example "base.css
	 * login.css"; the compiled pattern below splits on a single space.
	 */
	private static final String CSS_FILES_SEPARATOR = " ";
	private static final String TAG = "RaveSceneContext";
	private static final Pattern CSS_FILES_SEPARATOR_PATTERN = Pattern.compile(CSS_FILES_SEPARATOR);

	private Context context;
	private CSSEngine cssEngine;
	private BuildingResult sceneBuildResult;
	/**
	 * Views found in the last built tree, keyed by their XML id tag; filled by hashTaggedIds and
	 * read by findViewByXMLId and the content-description pass.
	 */
	private HashMap<String, View> tagIdViews;
	private LayoutFactory factory;
	private IOnTapListenerProvider tapListenerProvider;
	private List<View> clickProtectedViews;
	private List<ProtectedClickListener> protectedClickListeners;
	private ProgressDialog progressDialog;
	protected Activity activity;

	private final HashMap<String, View.OnClickListener> listeners = new HashMap<>();

	private SceneContextView scView;

	/**
	 * Static, so every scene context in the process shares one id counter and one tag-to-id table.
	 * The same XML tag therefore gets the same Android id in every scene.
	 */
	private static int nextId = 1;
	private static HashMap<String, Integer> idMap = new HashMap<>();

	private boolean isFinished;

	/**
	 * False between onPause and onResume; while false, proxied activity results go into
	 * callbackQueue instead of running at once.
	 */
	private boolean readyForCallbacks;
	private ArrayList<Runnable> callbackQueue;

	private RaveSceneListener sceneListener;
	/**
	 * Set on the first completion callback so that later calls to callbackSceneComplete do
	 * nothing.
	 */
	protected boolean completionCallbackDone;
	// by default, assume that any scene closes due to a cancel
	protected boolean isCanceled = true;
	/**
	 * One entry per alert dialog still on screen, kept so recreateDialogs can show them again;
	 * null until the first dialog is shown.
	 */
	private ArrayList<DialogMeta> dialogMetas;

	/**
	 * Holds the arguments of one showOkCancelDialog call so the same dialog can be rebuilt later.
	 */
	private static class DialogMeta {
		private DismissHandler dismissHandler;
		private CharSequence okText;
		private CharSequence cancelText;
		private CharSequence[] msg;

		private DialogMeta(DismissHandler dismissHandler, CharSequence okText, CharSequence cancelText, CharSequence... msg) {
			this.dismissHandler = dismissHandler;
			this.okText = okText;
			this.cancelText = cancelText;
			this.msg = msg;
		}
	}

	/**
	 * Static and shared by all contexts; every proxied result is offered to every listener in this
	 * list. Access is guarded by synchronizing on the list itself.
	 */
	private static final List<ProxyResultListener> proxyResultListeners = new ArrayList<>();

	public static void initialize(Context activity) {

	}

	private boolean isBusy;

	static {
		// Runs once when the class loads, before any instance exists, so the custom attributes and
		// widget tags below are already registered when the first scene XML is parsed.
		CSSEngine.setAssetsContext(RaveAssetsContext.getInstance());

		// Maps XML attribute names to the classes that handle them; for example "cssFiles" is the
		// attribute whose value later shows up under the css_attribute view tag.
		MidaLor.addCustomViewAttribute("id", CSSIdSelectorAttribute.class);
		MidaLor.addCustomViewAttribute("class", CSSClassSelectorAttribute.class);
		MidaLor.addCustomViewAttribute("cssFiles", CSSFilesAttribute.class);
		MidaLor.addCustomViewAttribute("presentationDuration", PresentationDurationAttribute.class);
		MidaLor.addCustomViewAttribute("animationDuration", (Class<? extends IXMLSceneAttribute>) (Class) AnimationDurationAttribute.class);
		MidaLor.addCustomViewAttribute("subject", SubjectAttribute.class);
		MidaLor.addCustomViewAttribute("htmlBody", HtmlBodyAttribute.class);
		MidaLor.addCustomViewAttribute("connectedMessage", ConnectedMessageAttribute.class);
		MidaLor.addCustomViewAttribute("contactsAddedMessage", ContactsAddedMessage.class);
		MidaLor.addCustomViewAttribute("pluginKeyName", PluginKeyNameAttribute.class);

		// Maps custom XML element names to their view builder classes. The raw Class casts exist
		// only to satisfy the generic parameter type.
		MidaLor.addCustomViewBuilder("sign-in-with-facebook-widget", (Class<? extends IXMLSceneConcreteViewBuilder>) (Class) FacebookLoginWidgetBuilder.class);
		MidaLor.addCustomViewBuilder("sign-in-with-google-widget", (Class<? extends IXMLSceneConcreteViewBuilder>) (Class) GoogleLoginWidgetBuilder.class);
		MidaLor.addCustomViewBuilder("edit-profile-picture-widget", (Class<? extends IXMLSceneConcreteViewBuilder>) (Class) EditProfilePictureWidget.class);
		MidaLor.addCustomViewBuilder("user-profile-picture-widget", (Class<? extends IXMLSceneConcreteViewBuilder>) (Class) UserProfilePictureWidget.class);
		MidaLor.addCustomViewBuilder("change-user-name-widget", (Class<? extends IXMLSceneConcreteViewBuilder>) (Class) ChangeUserNameWidget.class);
		MidaLor.addCustomViewBuilder("change-password-widget", (Class<? extends IXMLSceneConcreteViewBuilder>) (Class) ChangePasswordWidget.class);
		MidaLor.addCustomViewBuilder("facebook-connect-widget", (Class<? extends IXMLSceneConcreteViewBuilder>) (Class) FacebookConnectWidget.class);
		MidaLor.addCustomViewBuilder("rave-connect-friends-widget", (Class<? extends IXMLSceneConcreteViewBuilder>) (Class) RaveConnectFriendsWidget.class);
		MidaLor.addCustomViewBuilder("rave-connect-widget", (Class<? extends IXMLSceneConcreteViewBuilder>) (Class) RaveConnectWidget.class);
		MidaLor.addCustomViewBuilder("google-connect-widget", (Class<? extends IXMLSceneConcreteViewBuilder>) (Class) GoogleConnectWidget.class);
		MidaLor.addCustomViewBuilder("game-center-widget", (Class<? extends IXMLSceneConcreteViewBuilder>) (Class) GameCenterWidget.class);
		MidaLor.addCustomViewBuilder("add-fb-friends-widget", (Class<? extends IXMLSceneConcreteViewBuilder>) (Class) AddFacebookFriendsWidget.class);
		MidaLor.addCustomViewBuilder("add-google-friends-widget", (Class<? extends IXMLSceneConcreteViewBuilder>) (Class) AddGoogleFriendsWidget.class);
		MidaLor.addCustomViewBuilder("add-phone-contacts-widget", (Class<? extends IXMLSceneConcreteViewBuilder>) (Class) AddPhoneContactsWidget.class);
		MidaLor.addCustomViewBuilder("phone-book-connect-widget", (Class<? extends IXMLSceneConcreteViewBuilder>) (Class) PhoneBookConnectWidget.class);
		MidaLor.addCustomViewBuilder("welcome-back-toast-widget", (Class<? extends IXMLSceneConcreteViewBuilder>) (Class) WelcomeBackToastWidget.class);
		MidaLor.addCustomViewBuilder("email-recommend-widget", (Class<? extends IXMLSceneConcreteViewBuilder>) (Class) EmailRecommendWidget.class);
		MidaLor.addCustomViewBuilder("game-recommend-widget", (Class<? extends IXMLSceneConcreteViewBuilder>) (Class) GameRecommendWidget.class);
		MidaLor.addCustomViewBuilder("two-factor-authentication-widget", (Class<? extends IXMLSceneConcreteViewBuilder>) (Class) TwoFactorAuthenticationWidget.class);
	}

	public RaveSceneContext(Context context) {
		setContext(context);
		CSSEngine.setAssetsContext(RaveAssetsContext.getInstance());
		cssEngine = new CSSEngine();
		tagIdViews = new HashMap<>();
		factory = new LayoutFactory();

		// Resolves tap action names from the scene XML to listeners added with addOnTapListener.
		// It reads the live map on each call, so a listener only has to be registered before the
		// lookup happens; an unknown name yields null.
		tapListenerProvider = new IOnTapListenerProvider() {

			private static final long serialVersionUID = 9157019087581113486L;

			@Override
			public View.OnClickListener getListenerByName(String actionName) {
				return listeners.get(actionName);
			}

		};
		clickProtectedViews = new ArrayList<>();
		protectedClickListeners = new ArrayList<>();
		scView = null;
		isFinished = false;
		readyForCallbacks = false;
		callbackQueue = new ArrayList<>();
	}

	public Context getContext() {
		return context;
	}

	public CSSEngine getCSSEngine() {
		return cssEngine;
	}

	public boolean isFinished() {
		return isFinished;
	}

	/**
	 * The id set here is the one getSceneFragmentContentViewId returns, so callers can find this
	 * container by id.
	 */
	public ViewGroup createDefaultRootView() {
		PCustomLayout view = new PCustomLayout(context);
		view.setLayoutParams(new PCustomLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		view.setId(RaveSceneContext.getSceneFragmentContentViewId());
		return view;
	}

	public void onViewAdded() {
	}

	public static int getSceneFragmentContentViewId() {
		return R.id.scene_fragment_content;
	}

	/**
	 * Builds the scene into rootView. The order matters: ids are hashed before the stylesheet
	 * pass, and both walk the tree only after it is attached.
	 */
	public void loadSceneXML(String xmlFileName, ViewGroup rootView) {
		sceneBuildResult = loadSceneViewBuilder(xmlFileName, rootView);
		if (sceneBuildResult != null) {
			// Runs only when the build returned a tree, so on a null result the old children of
			// rootView stay in place.
			rootView.removeAllViews();
			sceneBuildResult.view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			applyNewLayoutListener(sceneBuildResult.view);
			rootView.addView(sceneBuildResult.view);
			hashTaggedIds(sceneBuildResult.view);
			applyCSSFromAttributes(sceneBuildResult.view);
		}
		// Prefixes content descriptions with the file name minus ".xml"; for example "login.xml"
		// and a view described as "Title" gives "loginTitle". Every occurrence of ".xml" in the
		// name is removed, not only the suffix.
		String xmlName = xmlFileName.replace(".xml", "");
		for (View view : tagIdViews.values()) {
			if (!TextUtils.isEmpty(view.getContentDescription())) {
				view.setContentDescription(xmlName + view.getContentDescription());
			}
		}
	}

	// Redraws the view every time its layout changes
	public boolean applyNewLayoutListener(View v) {
		v.addOnLayoutChangeListener(getLayoutListener());
		return true;
	}

	public View.OnLayoutChangeListener getLayoutListener() {
		return (View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) -> {
			// postInvalidate queues the redraw on the UI thread instead of drawing during the
			// layout pass.
			v.postInvalidate();
		};
	}

	/**
	 * Switches the view and, by recursion, every descendant to a software layer.
	 */
	public void disableHwAccel(View v) {
		RaveLog.e(TAG, "Disabling HW acceleration for view " + v);
		v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++) {
				disableHwAccel(vg.getChildAt(i));
			}
		}
	}

	/**
	 * Throws rather than returning null when the factory cannot create a builder for the file. The
	 * root builder from createRootViewBuilder supplies the tap listener provider for the scene.
	 */
	public BuildingResult loadSceneViewBuilder(String xmlFileName, ViewGroup rootView) {
		RaveLog.d(TAG, "Loading Scene " + xmlFileName);
		XMLSceneViewBuilder viewBuilder = factory.createViewBuilder(context, xmlFileName, RaveAssetsContext.getInstance());
		if (viewBuilder == null) {
			throw new RuntimeException("Error parsing or missing XML file - " + xmlFileName);
		}
		return viewBuilder.build(context, createRootViewBuilder(), rootView);
	}

	public void hashTaggedIds(View view) {
		if (view == null) return;
		hashTaggedIdsUnchecked(view);
	}

	/**
	 * Walks the tree depth-first, parent before children. If two views share a tag, the later one
	 * replaces the earlier in tagIdViews, but both get the same id.
	 */
	private void hashTaggedIdsUnchecked(View view) {
		Object tagObj = view.getTag(XMLSceneGlobalConstants.XML_SCENE_VIEW_ID_TAG_KEY);
		if (tagObj instanceof String) {
			String tag = (String) tagObj;
			tagIdViews.put(tag, view);
			// The first time a tag is seen, it takes the next counter value. For example, "email"
			// gets 1 and "password" gets 2, and "email" in a later scene reuses 1.
			Integer id = idMap.get(tag);
			if (id == null) {
				id = getNextAndroidId();
				idMap.put(tag, id);
			}
			view.setId(id);
			// Only tagged views have their state saved, because only they have stable ids to
			// restore that state against.
			view.setSaveEnabled(true);
		} else {
			view.setSaveEnabled(false);
		}
		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				hashTaggedIdsUnchecked(viewGroup.getChildAt(i));
			}
		}
	}

	private void applyCSSFromAttributes(View view) {
		if (view == null) return;
		applyCSSFromAttributesUnchecked(view);
	}

	/**
	 * Only loads the named stylesheets into cssEngine; styling the views happens when applyCSS
	 * calls applyToHierarchy.
	 */
	private void applyCSSFromAttributesUnchecked(View view) {
		Object tagObj = view.getTag(R.id.css_attribute);
		if (tagObj instanceof String) {
			String cssFileNames = (String) tagObj;
			String[] fileNames = CSS_FILES_SEPARATOR_PATTERN.split(cssFileNames);
			for (String f : fileNames) {
				// A missing file is logged, and the remaining names in the same attribute are
				// still loaded.
				try {
					cssEngine.loadFromAssetsContext(context, f);
				} catch (NoSuchElementException e) {
					RaveLog.e(TAG, e.getMessage(), e);
				}
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				applyCSSFromAttributesUnchecked(viewGroup.getChildAt(i));
			}
		}
	}

	private static int getNextAndroidId() {
		return nextId++;
	}

	/**
	 * Unchecked cast: asking for the wrong view type fails with ClassCastException at the caller's
	 * assignment, not here. An unknown id returns null.
	 */
	public <T extends View> T findViewByXMLId(String xmlId) {
		View view = tagIdViews.get(xmlId);
		return view == null ? null : (T) view;
	}

	public void applyCSS(View rootView) {
		applyCSS(null, rootView);
	}

	/**
	 * A null or empty file name skips loading and just applies the rules the engine already holds
	 * to the hierarchy.
	 */
	public void applyCSS(String cssFileName, View rootView) {
		if (!TextUtils.isEmpty(cssFileName)) {
			RaveLog.i(TAG, "Applying CSS " + cssFileName);
			cssEngine.loadFromAssetsContext(context, cssFileName);
		}
		cssEngine.applyToHierarchy(rootView);
	}

	public void addOnTapListener(String actionName, View.OnClickListener listener) {
		listeners.put(actionName, listener);
	}

	/**
	 * Creates the parent builder used as the root of every scene build; both dimensions use -1,
	 * the same value as MATCH_PARENT.
	 */
	private IXMLSceneConcreteViewBuilder<PCustomLayout> createRootViewBuilder() {
		IXMLSceneConcreteViewBuilder<PCustomLayout> parentBuilder = (IXMLSceneConcreteViewBuilder) new PRelativeLayoutBuilder();
		parentBuilder.setHeight(new PSizeDimension(PDimension.DimensionType.HEIGHT, -1));
		parentBuilder.setWidth(new PSizeDimension(PDimension.DimensionType.WIDTH, -1));
		parentBuilder.setOnTapListenerProvider(tapListenerProvider);
		return parentBuilder;
	}

	/**
	 * Before any scene has loaded, returns a new empty list instead of null.
	 */
	public Collection<IXMLSceneConcreteViewBuilder> findBuildersById(String id) {
		if (sceneBuildResult == null) return new ArrayList<>(0);
		return sceneBuildResult.findBuildersById(id);
	}

	/**
	 * Display loading progress dialog.
	 */
	public void showProgressDialog() {
		// When the HidesRaveElements setting is on, no dialog is created and progressDialog is
		// left as it was.
		if (RaveSettings.getAsBoolean(RaveSettings.UI.HidesRaveElements)) {
			RaveLog.w(TAG, "Attempting to show progress dialog, but these are disabled. If" +
					"this is unintentional, change the RaveSettings.UI.HidesRaveElements to false.");
			return;
		}
		ProgressDialog pd = new ProgressDialog(context);
		RaveAssetsContext assetsContext = RaveAssetsContext.getInstance();
		pd.setTitle(assetsContext.getString(context, "Please Wait"));
		// Both texts go through the assets context, so they can be localized.
		pd.setMessage(assetsContext.getString(context, "Connecting to Server..."));
		pd.setIndeterminate(true);
		progressDialog = pd;
		pd.show();
	}

	/**
	 * Dismiss loading progress dialog and clear the reference.
	 */
	public void dismissProgressDialog() {
		// Uses the same setting check as showProgressDialog, so a dialog that was never shown is
		// never dismissed.
		if (RaveSettings.getAsBoolean(RaveSettings.UI.HidesRaveElements)) {
			RaveLog.w(TAG, "Attempting to show progress dialog, but these are disabled. If" +
					"this is unintentional, change the RaveSettings.UI.HidesRaveElements to false.");
			return;
		}
		if (progressDialog != null)
			progressDialog.dismiss();
		// Clearing the reference makes a second dismiss call a no-op.
		progressDialog = null;
	}

	/**
	 * Only acts when the scene is hosted in a SceneContextView, and only clears focus on its
	 * direct focused child.
	 */
	public void clearFocus() {
		if (scView != null) {
			View focusedChild = scView.getFocusedChild();
			if (focusedChild != null) {
				focusedChild.clearFocus();
			}
		}
	}

	/**
	 * Needs scView for a window token; a scene without one leaves the keyboard as it is.
	 */
	public void closeSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && scView != null) {
			imm.hideSoftInputFromWindow(scView.getWindowToken(), 0);
		}
	}

	/**
	 * activity is only replaced when the new context is an Activity, so a plain Context keeps the
	 * previous activity, which is null on a fresh instance.
	 */
	public void setContext(Context context) {
		this.context = context;
		if (context instanceof Activity) {
			this.activity = (Activity) context;
		}
	}

	public CharSequence getLocalizedString(CharSequence stringKey) {
		return RaveAssetsContext.getInstance().getString(context, stringKey);
	}

	//---
	// Android Lifecycle methods
	//---
	public void onStart() {
		RaveLog.d(TAG, "onStart " + getClass().getCanonicalName());
	}

	public void onPause() {
		RaveLog.d(TAG, "onPause");
		// From here until onResume, proxied results are queued instead of delivered.
		readyForCallbacks = false;
	}

	public void onStop() {
		RaveLog.d(TAG, "onStop " + getClass().getCanonicalName());
		closeSoftKeyboard();
	}

	/**
	 * Re-enables protected views and notifies protected listeners before opening the callback
	 * gate, so queued results run against a clickable scene.
	 */
	public void onResume() {
		RaveLog.d(TAG, "onResume");
		allowClicks();
		for (ProtectedClickListener p : protectedClickListeners) {
			p.onResume();
		}
		readyForCallbacks = true;
		// The queue is flushed through a posted Runnable, so queued results run after onResume
		// returns, not inside it.
		checkCallbacksSynchronous();
	}

	public void onDestroy() {
		RaveLog.d(TAG, "onDestroy");
		// If finish was never called, isCanceled keeps its default of true and the listener is
		// told the scene was canceled.
		callbackSceneComplete(isCanceled);
	}

	//---
	// Click listener utility methods
	//---

	protected void allowClicks() {
		// Undoes stopClicks by re-enabling every view registered with addClickProtectedView.
		for (View v : clickProtectedViews) {
			v.setEnabled(true);
		}
	}

	protected void stopClicks() {
		for (View v : clickProtectedViews) {
			v.setEnabled(false);
		}
	}

	public void addClickProtectedView(View v) {
		clickProtectedViews.add(v);
	}

	public void addProtectedClickListener(ProtectedClickListener protectedClickListener) {
		protectedClickListeners.add(protectedClickListener);
	}

	public void clearProtectedClickListeners() {
		protectedClickListeners.clear();
	}

	//---
	// Back/Finish Handling
	//---
	public void setSceneContextView(SceneContextView scView) {
		this.scView = scView;
	}

	public void onBackPressed() {
		finish(true);
	}

	public void finish() {
		finish(false);
	}

	/**
	 * Records the outcome before closing; onBackPressed passes true and finish() passes false. A
	 * SceneContextView takes precedence, then the host Activity; with neither, only a warning is
	 * logged.
	 */
	public void finish(boolean canceled) {
		RaveLog.d(TAG, "finish()");
		isCanceled = canceled;
		isFinished = true;
		if (scView != null) {
			scView.finish();
		} else if (context instanceof Activity) {
			((Activity) context).onBackPressed();
		} else {
			RaveLog.w(TAG, "finish() called but no action taken");
		}
	}

	public void dismissAll() {
		MidaLor.getManager().getSceneViewManager().dismissAll();
	}

	public boolean isViewOverlay() {
		return scView != null;
	}

	//---
	// activity Results
	//---

	public void startActivityForResult(Intent i, int requestCode) {
		RaveLog.d(TAG, "SceneContext startActivityForResult");
		// A scene hosted as its own Activity starts the intent directly and gets the result
		// through that Activity. Otherwise the intent goes through the proxy activity and comes
		// back via fireProxiedActivityResult.
		if (!isViewOverlay() && context instanceof Activity) {
			((Activity) context).startActivityForResult(i, requestCode);
		} else {
			addProxyResultListener(new ProxyResultListener() {
				@Override
				public void onActivityResult(int receivedRequestCode, int resultCode, Intent data) {
					RaveLog.d(TAG, "Got activity result");
					// A result that arrives while paused is captured in a lambda with its three
					// values and replayed on the next onResume.
					if (readyForCallbacks) {
						RaveLog.d(TAG, "Calling back immediately");
						RaveSceneContext.this.onActivityResult(receivedRequestCode, resultCode, data);
					} else {
						RaveLog.d(TAG, "Queuing");
						queueCallback(() -> RaveSceneContext.this.onActivityResult(receivedRequestCode, resultCode, data));
					}
					// The listener only unregisters itself when the matching request code arrives;
					// results for other codes are still forwarded to onActivityResult and the
					// listener stays registered.
					if (requestCode == receivedRequestCode) {
						removeProxyResultListener(this);
					}
				}
			});
			startProxyActivityForResult(i, requestCode);
		}
	}

	public void startIntentSenderForResult(IntentSender intent, int requestCode,
										   Intent fillInIntent, int flagsMask, int flagsValues,
										   int extraFlags) throws IntentSender.SendIntentException {
		RaveLog.d(TAG, "SceneContext startIntentSenderForResult");
		// Uses the inverse of the test in startActivityForResult, so the proxy path is chosen in
		// the same cases.
		if (isViewOverlay() || !(context instanceof Activity)) {
			addProxyResultListener(new ProxyResultListener() {
				@Override
				public void onActivityResult(int receivedRequestCode, int resultCode, Intent data) {
					RaveLog.d(TAG, "Got activity result");
					if (readyForCallbacks) {
						RaveLog.d(TAG, "Calling back immediately");
						RaveSceneContext.this.onActivityResult(receivedRequestCode, resultCode, data);
					} else {
						RaveLog.d(TAG, "Queuing");
						queueCallback(() -> RaveSceneContext.this.onActivityResult(receivedRequestCode, resultCode, data));
					}
					if (requestCode == receivedRequestCode) {
						removeProxyResultListener(this);
					}
				}
			});
			// Here the proxy is started from the manager's current activity instead of this
			// context.
			startProxyIntentSenderForResult(MidaLor.getManager().getCurrentActivity(), intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
		} else {
			((Activity) context).startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
		}
	}

	public void startProxyActivityForResult(Intent i, int requestCode) {
		startProxyActivityForResult(getContext(), i, requestCode);
	}

	/**
	 * Wraps the real intent and its request code as extras of a plain startActivity call;
	 * RaveUniversalActivity receives them, marked by the IsProxy flag.
	 */
	public static void startProxyActivityForResult(Context context, Intent i, int requestCode) {
		final Intent proxyIntent = new Intent(context, RaveUniversalActivity.class);
		proxyIntent.putExtra("co.midalor.sdk.RaveUniversalActivity.IsProxy", true);
		proxyIntent.putExtra("co.midalor.sdk.RaveUniversalActivity.ProxiedIntent", i);
		proxyIntent.putExtra("co.midalor.sdk.RaveUniversalActivity.RequestCode", requestCode);
		context.startActivity(proxyIntent);
	}

	public static void startProxyIntentSenderForResult(Context context,
													   IntentSender intentSender, int requestCode, Intent fillInIntent,
													   int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
		final Intent proxyIntent = new Intent(context, RaveUniversalActivity.class);
		proxyIntent.putExtra("co.midalor.sdk.RaveUniversalActivity.IsProxy", true);
		proxyIntent.putExtra("co.midalor.sdk.RaveUniversalActivity.IntentSender", intentSender);
		proxyIntent.putExtra("co.midalor.sdk.RaveUniversalActivity.FillInIntent", fillInIntent);
		proxyIntent.putExtra("co.midalor.sdk.RaveUniversalActivity.FlagsMask", flagsMask);
		proxyIntent.putExtra("co.midalor.sdk.RaveUniversalActivity.FlagsValues", flagsValues);
		proxyIntent.putExtra("co.midalor.sdk.RaveUniversalActivity.RequestCode", requestCode);
		context.startActivity(proxyIntent);
	}

	public static void addProxyResultListener(ProxyResultListener listener) {
		synchronized (proxyResultListeners) {
			proxyResultListeners.add(listener);
		}
	}

	public static void removeProxyResultListener(ProxyResultListener listener) {
		synchronized (proxyResultListeners) {
			proxyResultListeners.remove(listener);
		}
	}

	/**
	 * Takes a snapshot under the lock and then calls the listeners outside it. This lets a
	 * listener remove itself during delivery without a concurrent modification error, and keeps
	 * listener code from running while the lock is held.
	 */
	public static void fireProxiedActivityResult(int requestCode, int resultCode, Intent data) {

		ArrayList<ProxyResultListener> listenersCopy;

		synchronized (proxyResultListeners) {
			listenersCopy = new ArrayList<>(proxyResultListeners);
		}
		for (ProxyResultListener listener : listenersCopy) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * For overlay scenes, offers the result to each connect plugin in turn and stops at the first
	 * one that returns true. For Activity-hosted scenes it does nothing here.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (isViewOverlay()) {
			Collection<RaveConnectPlugin> plugins = (Collection<RaveConnectPlugin>) (Collection) MidaLor.authenticationManager.getConnectPlugins();
			for (RaveConnectPlugin plugin : plugins) {
				if (plugin.onActivityResult(requestCode, resultCode, data)) {
					RaveLog.d(TAG, plugin.getDisplayName() + " consumed result");
					break;
				}
			}
		}
	}

	private void checkCallbacksSynchronous() {
		synchronized (callbackQueue) {
			if (callbackQueue.size() > 0) {
				// new Handler() binds to the calling thread's Looper; the Runnable is only posted
				// when something is queued.
				new Handler().post(this::runCallbacks);
			}
		}
	}

	private void queueCallback(Runnable r) {
		synchronized (callbackQueue) {
			callbackQueue.add(r);
		}
	}

	/**
	 * Runs every queued result in insertion order while holding the lock, then empties the queue.
	 */
	private void runCallbacks() {
		synchronized (callbackQueue) {
			for (Runnable r : callbackQueue) {
				RaveLog.d(TAG, "Running activity result callback");
				r.run();
			}
			callbackQueue.clear();
		}
	}

	//---
	// Simple scene listener callback interface
	//---

	/**
	 * Set the RaveSceneListener to receive callbacks for this scene context
	 */
	public void setListener(RaveSceneListener listener) {
		sceneListener = listener;
	}

	// delivers the completion callback at most once
	protected void callbackSceneComplete(boolean canceled) {
		if (!completionCallbackDone) {
			completionCallbackDone = true;
			if (sceneListener != null) {
				// A listener that throws is logged here instead of propagating, so onDestroy still
				// completes; the second argument is always null here.
				try {
					sceneListener.onSceneComplete(canceled, null);
				} catch (Throwable t) {
					RaveLog.e(TAG, "An error occurred inside the onSceneComplete() callback of " + sceneListener.getClass().getName() + " listening to " + getClass().getName(), t);
				}
			}
		}
	}

	public SceneContextView getView() {
		return scView;
	}

	public void show() {
	}

	/**
	 * Generates default pressed, normal & disabled state image drawables for XML scene class
	 * implementations.
	 *
	 * @param button - the button which drawables should be generated
	 */
	protected void generateDefaultImageStates(final Button button) {
		// Keeps the current background for every state and adds a state-dependent color filter, so
		// the button needs no separate pressed or disabled images.
		Drawable currentImage = button.getBackground();
		button.setBackgroundDrawable(new PressedEffectStateListDrawable(currentImage,
				0x77AAAAFF, 0x33333333));
	}

	public Activity getActivity() {
		return activity;
	}

	//---
	// XML Scene Utility Methods
	//---
	public float toPx(float dp) {
		// Requires an Activity context, since getActivity returns null until setContext has
		// received one. The factor is densityDpi over the 160 dpi baseline; for example 10 dp at
		// 480 dpi is 10 × 3 = 30 px.
		Resources resources = getActivity().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	public float toDp(float px) {
		Resources resources = getActivity().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Inverse of toPx; for example 30 px at 480 dpi gives 30 / 3 = 10 dp.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	public void showErrorAlertDialog(CharSequence... msg) {
		showErrorAlertDialog(null, msg);
	}

	/**
	 * Error and message dialogs are built the same way: one "Ok" button and no negative button.
	 */
	public void showErrorAlertDialog(DismissHandler dismissHandler, CharSequence... msg) {
		showOkCancelDialog(dismissHandler, "Ok", null, msg);
	}

	public void showMessageAlertDialog(CharSequence... msg) {
		showMessageAlertDialog(null, msg);
	}

	public void showMessageAlertDialog(DismissHandler dismissHandler, CharSequence... msg) {
		showOkCancelDialog(dismissHandler, "Ok", null, msg);
	}

	public void showOkCancelDialog(DismissHandler dismissHandler, CharSequence okText, CharSequence cancelText, CharSequence... msg) {
		// The list is created lazily and set back to null by recreateDialogs, so it can be null on
		// entry.
		if (this.dialogMetas == null) {
			this.dialogMetas = new ArrayList<>();
		}
		DialogMeta meta = new DialogMeta(dismissHandler, okText, cancelText, msg);
		// Recorded before the dialog is shown; the removal runnable below drops this entry once
		// the dialog is answered or canceled.
		dialogMetas.add(meta);

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		// Several messages become list items, each localized and parsed as HTML; a message with no
		// localization becomes an empty item.
		if (msg.length > 1) {
			CharSequence[] modified = new CharSequence[msg.length];
			for (int i = 0; i < msg.length; i++) {
				CharSequence localizedMessage = getLocalizedString(msg[i]);
				if (localizedMessage != null) {
					modified[i] = Html.fromHtml(localizedMessage.toString());
				} else {
					modified[i] = "";
				}
			}
			builder.setItems(modified, null);
		} else if (msg.length == 1) {
			String message = msg[0].toString();
			TextView messageView = new TextView(getContext());
			int paddingPx = (int) toPx(10);
			messageView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
			CharSequence localizedMessage = getLocalizedString(message);
			if (localizedMessage != null) {
				messageView.setText(Html.fromHtml(localizedMessage.toString()));
			} else {
				messageView.setText("");
			}
			messageView.setMovementMethod(LinkMovementMethod.getInstance());
			messageView.setClickable(true);
			messageView.setGravity(Gravity.CENTER_HORIZONTAL);
			builder.setView(messageView);
		}

		// One wrapper serves the positive button, the negative button and cancel, so every way of
		// closing the dialog clears its meta entry.
		DismissHandlerWrapper handlerWrapper = new DismissHandlerWrapper(dismissHandler, () -> {
			dialogMetas.remove(meta);
		});
		builder.setPositiveButton(getLocalizedString(okText), handlerWrapper);
		// Without cancel text, the dialog has only the positive button, though back or outside
		// cancel still reaches the wrapper.
		if (cancelText != null) {
			builder.setNegativeButton(getLocalizedString(cancelText), handlerWrapper);
		}
		builder.setOnCancelListener(handlerWrapper);
		builder.create().show();
	}

	public static interface DismissHandler {
		public void onDismiss(boolean canceled);
	}

	/**
	 * Turns dialog events into one boolean: the negative button and cancel report true, the
	 * positive button reports false. After that it runs the removal callback.
	 */
	public static class DismissHandlerWrapper implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
		private final RaveSceneContext.DismissHandler dismissHandler;
		private Runnable removal;

		/**
		 * @param dismissHandler Back/Negative click is considered cancel, positive click is considered confirm
		 */
		public DismissHandlerWrapper(RaveSceneContext.DismissHandler dismissHandler, Runnable removal) {
			this.dismissHandler = dismissHandler;
			this.removal = removal;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (dismissHandler != null) {
				dismissHandler.onDismiss(which == DialogInterface.BUTTON_NEGATIVE);
			}
			if (removal != null) {
				removal.run();
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			if (dismissHandler != null) {
				dismissHandler.onDismiss(true);
			}
			if (removal != null) {
				removal.run();
			}
		}
	}

	/**
	 * Shows every still-open dialog again from its stored arguments.
	 */
	protected void recreateDialogs() {
		if (dialogMetas != null && dialogMetas.size() > 0) {
			ArrayList<DialogMeta> oldMetas = dialogMetas;
			// Set to null first so each replayed showOkCancelDialog records its entry in a fresh
			// list. Without this, entries would be added to the same list being iterated.
			dialogMetas = null;
			for (DialogMeta meta : oldMetas) {
				showOkCancelDialog(meta.dismissHandler, meta.okText, meta.cancelText, meta.msg);
			}
		}
	}

	/**
	 * Uses one drawable for the pressed, disabled and default states; only the color filter
	 * changes.
	 */
	class PressedEffectStateListDrawable extends StateListDrawable {

		private int selectionColor;
		private int disabledColor;

		public PressedEffectStateListDrawable(Drawable drawable, int selectionColor, int disabledColor) {

			this.selectionColor = selectionColor;
			this.disabledColor = disabledColor;

			addState(new int[]{android.R.attr.state_pressed}, drawable);
			addState(new int[]{-android.R.attr.state_enabled}, drawable);
			// The empty state set matches anything, so it is added last as the fallback after the
			// pressed and disabled entries.
			addState(new int[]{}, drawable);
		}

		@Override
		protected boolean onStateChange(int[] states) {
			boolean isStatePressedInArray = false;
			boolean isStateEnabled = false;
			for (int state : states) {
				if (state == android.R.attr.state_pressed) {
					isStatePressedInArray = true;
				}
				if (state == android.R.attr.state_enabled) {
					isStateEnabled = true;
				}
			}
			// Disabled wins over pressed: a disabled view is darkened even while pressed. An
			// enabled, pressed view is lightened, and any other state clears the filter.
			if (!isStateEnabled) {
				super.setColorFilter(disabledColor, PorterDuff.Mode.DARKEN);
			} else {
				if (isStatePressedInArray) {
					super.setColorFilter(selectionColor, PorterDuff.Mode.LIGHTEN);
				} else {
					super.clearColorFilter();
				}
			}
			return super.onStateChange(states);
		}

		@Override
		public boolean isStateful() {
			return true;
		}
	}

}
