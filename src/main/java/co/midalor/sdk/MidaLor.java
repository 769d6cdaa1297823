package co.midalor.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import co.midalor.sdk.core.RaveAchievementsManager;
import co.midalor.sdk.core.RaveAppDataKeysManager;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveContactsManager;
import co.midalor.sdk.core.RaveFollowersManager;
import co.midalor.sdk.core.RaveFriendsManager;
import co.midalor.sdk.core.RaveGiftsManager;
import co.midalor.sdk.core.RaveGroupsManager;
import co.midalor.sdk.core.RaveLeaderboardsManager;
import co.midalor.sdk.core.RaveLocale;
import co.midalor.sdk.core.RaveMergePolicy;
import co.midalor.sdk.core.RavePromotionsManager;
import co.midalor.sdk.core.RaveSharingManager;
import co.midalor.sdk.core.RaveTwoFactorAuthenticationManager;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.internal.RaveConfigManager;
import co.midalor.sdk.internal.RaveNetworkStateCallback;
import co.midalor.sdk.internal.RavePermissionManager;
import co.midalor.sdk.internal.RaveSafeCallbackExecutor;
import co.midalor.sdk.internal.RaveSessionMediator;
import co.midalor.sdk.internal.RaveSystemManager;
import co.midalor.sdk.internal.core.RaveAchievementsManagerImpl;
import co.midalor.sdk.internal.core.RaveAppDataKeysManagerImpl;
import co.midalor.sdk.internal.core.RaveAuthenticationManagerImpl;
import co.midalor.sdk.internal.core.RaveContactsManagerImpl;
import co.midalor.sdk.internal.core.RaveCoreAppDataKeys;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.sdk.internal.core.RaveCoreContacts;
import co.midalor.sdk.internal.core.RaveCoreFollowers;
import co.midalor.sdk.internal.core.RaveCoreFriends;
import co.midalor.sdk.internal.core.RaveCoreLeaderboards;
import co.midalor.sdk.internal.core.RaveCoreManager;
import co.midalor.sdk.internal.core.RaveCoreUsers;
import co.midalor.sdk.internal.core.RaveFollowersManagerImpl;
import co.midalor.sdk.internal.core.RaveFriendsManagerImpl;
import co.midalor.sdk.internal.core.RaveGiftsManagerImpl;
import co.midalor.sdk.internal.core.RaveGroupsManagerImpl;
import co.midalor.sdk.internal.core.RaveLeaderboardsManagerImpl;
import co.midalor.sdk.internal.core.RaveLiveContactsDecorator;
import co.midalor.sdk.internal.core.RavePromotionsManagerImpl;
import co.midalor.sdk.internal.core.RaveSharingManagerImpl;
import co.midalor.sdk.internal.core.RaveTwoFactorAuthenticationManagerImpl;
import co.midalor.sdk.internal.core.RaveUserImpl;
import co.midalor.sdk.internal.core.RaveUsersManagerImpl;
import co.midalor.sdk.internal.net.NetworkUtils;
import co.midalor.sdk.internal.service.ConfigAlarmServiceController;
import co.midalor.sdk.login.RaveLoginStatusListener;
import co.midalor.sdk.skin.RSSkinDownloadResultBroadcastReceiver;
import co.midalor.sdk.ui.RaveDefaultMessageDisplay;
import co.midalor.sdk.ui.RaveDefaultProgressDisplay;
import co.midalor.sdk.ui.RaveImageManager;
import co.midalor.sdk.ui.RaveMessageDisplay;
import co.midalor.sdk.ui.RaveProgressDisplay;
import co.midalor.sdk.ui.xmlscene.view.XMLTextFieldBuilder;
import co.midalor.util.compat.RaveCompat;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.XMLSceneAttributeFactory;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewFactory;

import com.valrabex.cssengine.CSSEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The Rave Social SDK is a developer library that enables players to unlock
 * access to social features in mobile games such as invite friends, share achievements, display
 * leaderboards, and more. Code development requires building out the social experience and calling
 * a few interface methods to create calls.
 * Please see the SDK Integration Guide for more information.
 */

@SuppressWarnings({"javadoc", "JavadocReference", "SameReturnValue", "WeakerAccess"})
public class MidaLor {

	public static final String TAG = "MidaLor";
	private static RaveSystemManager systemMgr;
	private static RaveProgressDisplay progressDisplay;
	private static RaveMessageDisplay messageDisplay;
	private static boolean initialized = false;
	private static final ExecutorService executorService;
	private static Locale contextLocale;

	private static RaveLoginStatusListener loginListener;
	private static RaveVolatileRaveIdListener sVolatileRaveIdListener;

	// The public managers are proxies that forward each call to the current implementation,
	// so the implementations can be replaced (see destroy()) without changing these references.

	/**
	 * The instance of the contactsManager which manages all of the
	 * functions involved in an app user and their contacts.
	 * @see RaveContactsManager RaveContactsManager - the interface for this manager.
	 */
	public static final RaveContactsManager contactsManager = createProxyManager(
			(proxy, method, args) -> callThrough(method, args, MidaLor.contactsManagerImpl),
			RaveContactsManager.class, RaveCoreContacts.class);
	
	
	/**
	 * The instance of the promotionManager which manages the promotion
	 * of items found on the friend's list.
	 * @see RavePromotionsManager RavePromotionsManager - the interface for this manager.
	 */
	public static final RavePromotionsManager promotionsManager = createProxyManager(
			(proxy, method, args) -> callThrough(method, args, MidaLor.promotionsManagerImpl),
			RavePromotionsManager.class);
	
	/**
	 * The instance of the usersManager which manages all of the ways
	 * in which users can interact with each other.
	 * @see RaveUsersManager RaveUsersManager - the interface for this manager.
	 */
	public static final RaveUsersManager usersManager = createProxyManager(
			(proxy, method, args) -> callThrough(method, args, MidaLor.usersManagerImpl),
			RaveUsersManager.class, RaveCoreUsers.class);
	
	/**
	 * The instance of the achievementsManager which manages all of the
	 * achievements that can be granted, claimed, earned, etc.
	 * @see RaveAchievementsManager RaveAchievementsManager - the interface for this manager.
	 */
	public static final RaveAchievementsManager achievementsManager = createProxyManager(
			(proxy, method, args) -> callThrough(method, args, MidaLor.achievementsManagerImpl),
			RaveAchievementsManager.class);
	
	/**
	 * the instance of the leaderboardsManager which manages all of the
	 * points leaderboard displays, and their interactions.
	 * @see RaveLeaderboardsManager RaveLeaderboardsManager - the interface for this manager.
	 */
	public static final RaveLeaderboardsManager leaderboardsManager = createProxyManager(
			(proxy, method, args) -> callThrough(method, args, MidaLor.leaderboardsManagerImpl),
			RaveLeaderboardsManager.class, RaveCoreLeaderboards.class);

	/**
	 * the instance of the sharingManager which manages all of the
	 * user self-sharing such as share on social media, email share, etc.
	 * @see RaveSharingManager RaveSharingManager - the interface for this manager.
	 */
	public static final RaveSharingManager sharingManager = createProxyManager(
			(proxy, method, args) -> callThrough(method, args, MidaLor.sharingManagerImpl),
			RaveSharingManager.class);

	/**
	 * the instance of the giftsManager which manages all of the
	 * gift sending between a user and their friends from an instantiated
	 * RaveFriends object. Prompts for sending gifts upon friends selection.
	 * Also handles claiming received gifts.
	 * @see RaveGiftsManager RaveGiftsManager - the interface for this manager.
	 */
	public static final RaveGiftsManager giftsManager = createProxyManager(
			(proxy, method, args) -> callThrough(method, args, MidaLor.giftsManagerImpl),
			RaveGiftsManager.class);
	
	/**
	 * The instance of the authenticationManager manages All of the ways user
	 * can authenticate themselves for different type of actions.
	 * @link RaveAuthenticationManager RaveAuthenticationManager - The interface for this manager.
	 */
	public static final RaveAuthenticationManager authenticationManager = createProxyManager(
			(proxy, method, args) -> callThrough(method, args, MidaLor.authenticationManagerImpl),
			RaveAuthenticationManager.class, RaveCoreAuthentication.class);

	/**
	 * The instance of the friendsManager manages all of the
	 * functions involved in a user's friends.
	 * @link RaveFriendsManager RaveFriendsManager - the interface for this manager.
	 *
	 * @deprecated
	 */
	@Deprecated
	public static final RaveFriendsManager friendsManager = createProxyManager(
			(proxy, method, args) -> callThrough(method, args, MidaLor.friendsManagerImpl),
			RaveFriendsManager.class, RaveCoreFriends.class);
	
	/**
	 * The instance of the followersManager which manages all of the
	 * functions involved in a user's followers.
	 * @link RaveFollowersManager RaveFollowersManager - the interface for this manager.
	 *
	 * @deprecated
	 */
	@Deprecated
	public static final RaveFollowersManager followersManager = createProxyManager(
			(proxy, method, args) -> callThrough(method, args, MidaLor.followersManagerImpl),
			RaveFollowersManager.class, RaveCoreFollowers.class);
	
	
	
	/**
	 * The instance of the appDataKeyManager manages all of the
	 * functions involved in modifying app keys.
	 * @link RaveAppDataKeysManager RaveAppDataKeysManager - the interface for this manager.
	 * 
	 */
	public static final RaveAppDataKeysManager appDataKeysManager = createProxyManager(
			(proxy, method, args) -> callThrough(method, args, MidaLor.appDataKeysManagerImpl),
			RaveAppDataKeysManager.class, RaveCoreAppDataKeys.class);
	
	/**
	 * The instance of the groupsManager manages all of the
	 * functions involved in user groups.
	 * @link RaveGroupsManager RaveGroupsManager - the interface for this manager.
	 *
	 * @deprecated
	 */
	@Deprecated
	public static final RaveGroupsManager groupsManager = createProxyManager(
			(proxy, method, args) -> callThrough(method, args, MidaLor.groupsManagerImpl),
			RaveGroupsManager.class);
	
	/**
	 * The instance of the twoFactorAuthenticationManager manages all support
	 * in the SDK for two factor authentication.
	 * @link RaveTwoFactorAuthenticationManager RaveTwoFactorAuthenticationManager - the interface for this manager
	 */
	public static final RaveTwoFactorAuthenticationManager twoFactorAuthenticationManager = createProxyManager(
			(proxy, method, args) -> callThrough(method, args, MidaLor.twoFactorAuthenticationManagerImpl),
			RaveTwoFactorAuthenticationManager.class);

	private static RaveContactsManager contactsManagerImpl;
	private static RavePromotionsManager promotionsManagerImpl;
	private static RaveUsersManager usersManagerImpl;
	private static RaveAchievementsManager achievementsManagerImpl;
	private static RaveLeaderboardsManager leaderboardsManagerImpl;
	private static RaveSharingManager sharingManagerImpl;
	private static RaveGiftsManager giftsManagerImpl;
	private static RaveAuthenticationManager authenticationManagerImpl;
	private static RaveFriendsManagerImpl friendsManagerImpl;
	private static RaveFollowersManagerImpl followersManagerImpl;
	private static RaveAppDataKeysManager appDataKeysManagerImpl;
	private static RaveTwoFactorAuthenticationManagerImpl twoFactorAuthenticationManagerImpl;
	private static RaveGroupsManager groupsManagerImpl;

	private static Throwable pendingDisplayException;
	private static boolean started;
	private static Activity lastActivity;

	static {
		// With one thread, initialization tasks run one at a time in submission order, off the
		// caller's thread. Failures must therefore reach the caller through the listener, not by
		// throwing.
		executorService = Executors.newSingleThreadExecutor();
		// Static fields initialize in textual order, so the public proxies above already exist
		// when this runs. They read the implementation fields only when invoked. These
		// placeholders have no context until initialization calls setContext on them.
		createDefaultManagerImplementations();

		started = false;
		lastActivity = null;
	}

	// Also used by destroy(). Each call discards the previous implementations and any state or
	// decorator they held.
	private static void createDefaultManagerImplementations() {
		contactsManagerImpl = new RaveContactsManagerImpl(null);
		promotionsManagerImpl = new RavePromotionsManagerImpl(null);
		usersManagerImpl = new RaveUsersManagerImpl(null);
		achievementsManagerImpl = new RaveAchievementsManagerImpl(null);
		leaderboardsManagerImpl = new RaveLeaderboardsManagerImpl(null);
		sharingManagerImpl = new RaveSharingManagerImpl(null);
		giftsManagerImpl = new RaveGiftsManagerImpl(null);
		authenticationManagerImpl = new RaveAuthenticationManagerImpl(null);
		friendsManagerImpl = new RaveFriendsManagerImpl(null);
		followersManagerImpl = new RaveFollowersManagerImpl(null);
		appDataKeysManagerImpl = new RaveAppDataKeysManagerImpl(null);
		groupsManagerImpl = new RaveGroupsManagerImpl(null);
		twoFactorAuthenticationManagerImpl = new RaveTwoFactorAuthenticationManagerImpl(null);
	}

	// Looks up the method by name and parameter types on the receiver's runtime class. Every
	// implementation must therefore expose a public method with exactly the interface signature,
	// because getMethod sees only public methods. The receiver is read at call time, so replacing
	// an implementation field redirects the public proxy at once. Proxies also route equals,
	// hashCode and toString through here to the implementation. An exception thrown by the
	// implementation arrives wrapped in InvocationTargetException. Unless the interface method
	// declares it, the proxy rethrows it as UndeclaredThrowableException.
	private static Object callThrough(Method method, Object[] args, Object receiver) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		return receiver.getClass().getMethod(method.getName(), method.getParameterTypes())
				.invoke(receiver, args);
	}

	@SuppressWarnings("unchecked")
	private static <T> T createProxyManager(InvocationHandler handler, Class<T> proxyInterface, Class<?>... otherInterfaces) {
		// Two extra slots hold the main interface and RaveCoreManager, after the caller's extra
		// interfaces. For contactsManager the list is [RaveCoreContacts, RaveContactsManager,
		// RaveCoreManager]. Because RaveCoreManager is always last, the ((RaveCoreManager)
		// manager) casts during initialization succeed.
		Class[] interfaceList = new Class[otherInterfaces.length + 2];
		for (int i = 0; i < otherInterfaces.length; i++) {
			interfaceList[i] = otherInterfaces[i];
		}
		interfaceList[otherInterfaces.length] = proxyInterface;
		interfaceList[otherInterfaces.length+1] = RaveCoreManager.class;
		// Every listed interface must be visible from proxyInterface's class loader. Otherwise
		// getProxyClass throws here, outside the try, and class initialization of MidaLor
		// fails.
		Class proxyClass = Proxy.getProxyClass(proxyInterface.getClassLoader(), interfaceList);
		try {
			T mgr = (T)proxyClass.getConstructor(InvocationHandler.class).newInstance(handler);
			return mgr;
		} catch (Exception e) {
			RaveLog.e(TAG, "Error creating manager proxy", e);
			// On failure the public manager field is null, and any call on it throws
			// NullPointerException.
			return null;
		}
	}
	
	// Returns the class to its pre-initialization state while keeping the public proxy objects.
	// Those proxies now forward to fresh context-less implementations. The image loader is torn
	// down only if a system manager existed.
	static void destroy() {
		
		RaveLog.d(TAG,"destroy()");
		
		if (systemMgr != null) {
			systemMgr.destroy();
			if (ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().destroy();
			}
		}
		systemMgr = null;
		progressDisplay = null;
		messageDisplay = null;
		initialized = false;
		loginListener = null;
		createDefaultManagerImplementations();

		started = false;
		lastActivity = null;
		RaveSettings.reset();

		RavePermissionManager.permissionHandler = null;
	}
	
	/**
	 * Call this when your app starts up.
	 * It will try to resume the previous session, if any.
	 * @param context - If an Activity is passed, its Application is used, otherwise the
	 *                  provided context is used as is.
	 */
	public static void initializeRave(Context context) {
		initializeRaveWithConfig(context, null, null);
	}

	/**
	 * Call this when your app starts up. It will try to resume the previous session, if any. Will
	 * notify the provided listener on completion.
	 * @param context - If an Activity is passed, its Application is used, otherwise the
	 *                  provided context is used as is.
	 * @param listener - call back interface. onComplete is called when everything is loaded, and
	 *                   user is logged in or not.
	 */
	public static void initializeRave(Context context, RaveCompletionListener listener) {
		initializeRaveWithConfig(context, null, listener);
	}

	/**
	 * Call this when your app starts up. It will try to resume the previous session, if any.
	 *
	 * @param context - Providing an Application context is preferred over using any other type of
	 *                context.
	 * @param configStream - Input stream for the raveconfig.json file.
	 */
	public static void initializeRaveWithConfig(Context context, InputStream configStream) {
		initializeRaveWithConfig(context, configStream, null);
	}

	/**
	 * Call this when your app starts up. It will try to resume the previous session, if any.
	 *
	 * @param context - Providing an Application context is preferred over using any other type of
	 *                context.
	 * @param configStream - Input stream for the raveconfig.json file.
	 * @param listener - call back interface. onComplete is called when everything is loaded, and
	 *                   user is logged in or not.
	 */
	public static void initializeRaveWithConfig(final Context context, final InputStream configStream, final RaveCompletionListener listener) {
		initializeRaveWithConfigInternal(context, configStream, listener);
	}

	/**
	 * Call this when your app starts up. it will try to resume the previous session, if any.
	 * @param context - If an Activity is passed, its Application is used, otherwise the
	 *                  provided context is used as is.
	 * @param configStream - Input stream for the raveconfig.json file
	 * @param listener - call back interface. onComplete is called when everything is loaded, and
	 *                   user is logged in or not.
	 */
	private static void initializeRaveWithConfigInternal(final Context context, final InputStream configStream, final RaveCompletionListener listener) {

		// The wrapped listener is the one reported to on every path below, including the early
		// error returns.
		final RaveCompletionListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);

		//queue this up so that it is run after any async operation that are pending
		executorService.execute(() -> {
			// A second initialization is reported to the listener as a RaveException, not thrown.
			// isInitializedInternal turns true before the login check finishes, so a call made
			// during that window is also rejected.
			if (RaveSystemManager.isInitializedInternal()) {
				RuntimeException e = new RuntimeException("MidaLor is already initialized");
				RaveLog.e(TAG, e.getLocalizedMessage());
				safeListener.onComplete(new RaveException(e));
				return;
			}

			// An Activity is swapped for its Application, so long-lived managers do not keep the
			// Activity. The original context is still passed to queueExceptionForDisplay so that
			// an Activity can show the error dialog.
			final Context applicationContext = context instanceof Activity ? ((Activity) context).getApplication() : context;
            // Captured once, so getLocale does not follow configuration changes made after
            // initialization.
            contextLocale = applicationContext.getResources().getConfiguration().locale;

			// Internals are set up only while systemMgr is null. systemMgr is assigned before
			// systemMgr.init runs, so it stays non-null even when init throws.
			if (systemMgr == null) {
				RaveLog.d(TAG, "Initializing Rave System internals");
				RaveLog.setLogLevel(RaveSettings.get(RaveSettings.General.LogLevel));
				RaveSettings.addSettingListener(RaveSettings.General.LogLevel, (name, value)-> RaveLog.setLogLevel(value));
				systemMgr = RaveSystemManager.getInstance();
				// A listener set before initialization was parked in loginListener (already
				// wrapped at setLoginListener). It is handed over here and the parked copy
				// dropped, so it is not applied again.
				authenticationManager.setLoginStatusListener(loginListener);
				loginListener = null;
				try {
					systemMgr.init(applicationContext, configStream);
				} catch (Exception e) {
					RaveLog.e(TAG, "Error initializing Rave Social SDK - " + e.getMessage());
					queueExceptionForDisplay(context, e);
					initialized = false;
					// Both flags are cleared, so isOfflineMode reports offline and onStart skips
					// the system manager.
					RaveSystemManager.setIsInitializedInternal(false);
					safeListener.onComplete(new RaveException(e));
					return;
				}
				CSSEngine.setAssetsContext(RaveAssetsContext.getInstance());

				((RaveCoreManager)(usersManager)).setContext(applicationContext);
				((RaveCoreManager)(contactsManager)).setContext(applicationContext);
				((RaveCoreManager)(promotionsManager)).setContext(applicationContext);
				((RaveCoreManager)(leaderboardsManager)).setContext(applicationContext);
				((RaveCoreManager)(achievementsManager)).setContext(applicationContext);
				((RaveCoreManager)(sharingManager)).setContext(applicationContext);
				((RaveCoreManager)(giftsManager)).setContext(applicationContext);
				((RaveCoreManager)(authenticationManager)).setContext(applicationContext);
				((RaveCoreManager)(friendsManager)).setContext(applicationContext);
				((RaveCoreManager)(appDataKeysManager)).setContext(applicationContext);
				((RaveCoreManager)(groupsManager)).setContext(applicationContext);
				((RaveCoreManager)(followersManager)).setContext(applicationContext);
				((RaveCoreManager)(twoFactorAuthenticationManager)).setContext(applicationContext);
				// The live-contacts decorator is loaded by name, so the plugin class is optional.
				// If it is absent, the failure is only logged and friends work without the
				// decorator. friendsManagerImpl is typed as the concrete class because
				// setLiveContactsDecorator is needed.
				if(RaveSettings.getAsBoolean(RaveSettings.Facebook.AlwaysUseLiveContacts)) {
					try {
						Class<?> liveContacts = Class.forName("co.midalor.sdk.internal.plugin.FacebookLiveContactsDecorator");
						Constructor<?> c = liveContacts.getConstructor(Context.class);
						RaveLiveContactsDecorator decorator = (RaveLiveContactsDecorator)c.newInstance(applicationContext);
						friendsManagerImpl.setLiveContactsDecorator(decorator);
						((RaveCoreContacts)contactsManager).setLiveContactsDecorator(decorator);
					}
					catch(NoClassDefFoundError | ClassNotFoundException ex) {
						RaveLog.e(TAG, "Could not find class " + ex.getMessage());
					}
					catch(NoSuchMethodException ex) {
						RaveLog.e(TAG, "Could not find method " + ex.getMessage());
					}
					catch(InvocationTargetException e) {
						RaveLog.e(TAG, "Could not find invocation target " + e.getMessage());
					}
					catch(InstantiationException e) {
						RaveLog.e(TAG, "Could not instantiate " + e.getMessage());
					}
					catch(IllegalAccessException e) {
						RaveLog.e(TAG, "Illegal access " + e.getMessage());
					}
				}
			}
			
			// Displays set with setProgressDisplay or setMessageDisplay before initialization are
			// kept. Only missing ones get defaults.
			if (progressDisplay == null) { progressDisplay = new RaveDefaultProgressDisplay(); }
			if (messageDisplay == null) {
				messageDisplay = new RaveDefaultMessageDisplay();
			}

			RaveImageManager.initialize(applicationContext);
			
			XMLSceneViewFactory.getInstance().addBuilder("textfield",XMLTextFieldBuilder.class);



			ConnectivityManager manager = (ConnectivityManager)applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			RaveCompat.registerNetworkCallback(manager, new RaveNetworkStateCallback(applicationContext));

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.DOWNLOAD_COMPLETE");
            // Listens both for the platform download-complete broadcast and for the SDK's own
            // download action.
            intentFilter.addAction("co.midalor.sdk.net.action.DOWNLOAD_COMPLETE");

			RaveCompat.registerReceiver(applicationContext, new RSSkinDownloadResultBroadcastReceiver(),intentFilter);
			// getManager() asserts that systemMgr is set, which the block above guarantees here.
			RaveSessionMediator med = MidaLor.getManager().getMediator();
			RaveConfigManager configMgr = MidaLor.getManager().getConfigManager();
			ConfigAlarmServiceController.getInstance().initService(med, configMgr);
			
			// initialize the user configuration and keep it fresh: the alarm service fetches it now
			// and then every ConfigUpdateInterval seconds; an interval of 0 fetches it only once
			if (RaveSettings.getAsInteger(RaveSettings.General.ConfigUpdateInterval) > 0) {
				try {
					ConfigAlarmServiceController.getInstance().startAlarmService(applicationContext);
				} catch (Exception e) {
					RaveLog.e(TAG, "Error starting config updates - " + e.getMessage());
				}
			} else {
				configMgr.fetchConfigBundleMetadata(null);
			}

			RaveCoreAuthentication core = (RaveCoreAuthentication)MidaLor.authenticationManager;
			core.initVolatileRaveId();
			// A listener set before initialization is told the id now, once.
			if (sVolatileRaveIdListener != null) {
				sVolatileRaveIdListener.onVolatileRaveIdAvailable(core.getVolatileRaveId());
				sVolatileRaveIdListener = null;
			}

			// The internal flag is set before the login check completes, while the public
			// initialized flag waits for the callback. In between, onStart already reaches the
			// system manager, but isInitialized() is false and isOfflineMode() is true.
			boolean replay;
			Activity replayActivity;
			synchronized (MidaLor.class) {
				RaveSystemManager.setIsInitializedInternal(true);
				replay = started;
				replayActivity = lastActivity;
			}
			
			((RaveCoreManager)(MidaLor.authenticationManager)).onRaveInit(exception-> {
				initialized = true;
				safeListener.onComplete(exception);
			});

			// Replays onStart if the host Activity started before this asynchronous initialization
			// finished. The replay runs on the executor thread, not the main thread.
			if (replay) {
				onStart(replayActivity);
			}
		});
	}

	// Only the most recent exception is kept. Without an Activity it waits until the next onStart
	// after initialization.
	private static void queueExceptionForDisplay(Context context, Throwable t) {
		pendingDisplayException = t;
		if (context instanceof Activity) {
			displayPendingExceptions((Activity)context);
		}
	}

	private static void displayPendingExceptions(final Activity context) {
		if (pendingDisplayException != null) {
			final String pendingDisplayExceptionMessage = pendingDisplayException.getLocalizedMessage();
			// Posted to the main looper because this can run on the executor thread. The message
			// is read before the field is cleared, since the dialog is built later.
			new Handler(Looper.getMainLooper()).post(() -> new AlertDialog.Builder(context)
					.setTitle("Rave Social Initialization Error")
					.setMessage(pendingDisplayExceptionMessage)
					.create().show());
			pendingDisplayException = null;
		}
	}
	
	// Returns lowercase "language_region". For example, en-US gives "en_us". A locale with no
	// country gives "en_".
	public static RaveLocale getLocale() {
		assertSystemStarted();
		String language = contextLocale.getLanguage().toLowerCase();
		String region = contextLocale.getCountry().toLowerCase();
		final String identifier = language + "_" + region;
		return new RaveLocale() {
			public String getIdentifier() {
				return identifier;
			}

			public String getLanguage() {
				return language;
			}

			public String getRegion() {
				return region;
			}
		};
	}

	/**
	 * @return the RaveUser instance that represents the currently logged in (using any method)
	 * user.
	 */
	public static RaveUserImpl getCurrentUser() {
		// No started check: before initialization this reaches the placeholder users
		// implementation.
		return usersManager.getCurrent();
	}

	/**
	 * Check to see if a valid Rave session exists for this application.
	 * @return boolean value yes or no dependent on whether a valid Rave session exists
	 */
    public static boolean isLoggedIn() {
    	assertSystemStarted();
        return ((RaveCoreAuthentication)authenticationManager).isLoggedIn();
    }

	/**
	 * Check to see if the current Rave session belongs to a guest user.
	 * @return boolean value yes or no dependent on whether a valid guest Rave session exists
	 */
	public static boolean isLoggedInAsGuest() {
		assertSystemStarted();
		return isLoggedIn() && ((RaveCoreAuthentication)authenticationManager).isAnonymous();
	}

	/**
	 * Check to see if the current Rave session belongs to a guest user.
	 * @return boolean value yes or no dependent on whether a valid guest Rave session exists
	 */
	public static boolean isAnonymous() {
		assertSystemStarted();
		return isLoggedIn() && ((RaveCoreAuthentication) authenticationManager).isAnonymous();
	}

	/**
	 * Check to see if user is currently logged in as a Rave member via normal Rave registration
	 * or user is currently logged in as a member of an external service.
	 * @return boolean value yes or no dependent on whether a valid personalized Rave session exists
	 */
	public static boolean isPersonalized() {
		assertSystemStarted();
		// getCurrentUser() goes through the proxy on each call, so it is checked for null before
		// its account state is read.
		if (isLoggedIn() && MidaLor.getCurrentUser() != null) {
			return MidaLor.getCurrentUser().getAccountState().equals(RaveUser.RaveUserState.PERSONALIZED);
		}
		return false;
	}

	/**
	 * Check to see if user is currently logged in as a Rave member via normal Rave registration
	 * or is logged in as a registered member of an external service.
	 * @return boolean value yes or no dependent on whether a valid authenticated Rave session exists
	 */
	public static boolean isAuthenticated() {
		assertSystemStarted();
		if (isLoggedIn() && MidaLor.getCurrentUser() != null) {
			return MidaLor.getCurrentUser().getAccountState().equals(RaveUser.RaveUserState.AUTHENTICATED);
		}
		return false;
	}

	/**
	 * Check to see if two factor authentication status this is for current user
	 * @return boolean value yes or no dependent on whether two factor authentication status of current user is enabled
	 */
	public static boolean isTwoFactorAuthenticationEnabled(){
		assertSystemStarted();
		if (isLoggedIn() && MidaLor.getCurrentUser() != null) {
			return MidaLor.getCurrentUser().isTwoFactorEnabled();
		}
		return false;
	}

    /**
     * Log out.
     */
    public static void logOut() {
    	logOut(null);
    }

	/**
	 * Log out.
	 * Calls the listener on completion. Please note that completion here is defined as when the
	 * rave server has removed the current user session.
	 * NOTE: Local persistent data deletion may continue in the background.
	 * It is recommended that your call subsequent loginAs... to be made from the listener's onComplete().
	 * @param listener - Callback called on completion.
	 */
	public static void logOut(RaveCompletionListener listener) {
		assertSystemStarted();
		authenticationManager.logOut(listener);
	}
    		
    /**
     * @return true: Rave has not been initialized or the network connectivity is not reachable.
     * false: otherwise
     */
    public static boolean isOfflineMode() {
    	// Reports offline not only without network but also until the login check after
    	// initialization has called back.
    	return !initialized || !NetworkUtils.isInternetAvailable();
    }

	/**
	 * @return true: network connectivity is reachable.
	 * false: otherwise
	 */
	public static boolean isNetworkAvailable() {
		return NetworkUtils.isInternetAvailable();
	}

    /**
     * @return the instance of the system manager.
     */
    public static RaveSystemManager getManager() {
    	assertSystemStarted();
    	return systemMgr;
    }

	public static void addCustomViewBuilder(String tagName, Class<? extends IXMLSceneConcreteViewBuilder> builderClass) {
		XMLSceneViewFactory.getInstance().addBuilder(tagName, builderClass);
	}

	public static void addCustomViewAttribute(String attributeName, Class<? extends IXMLSceneAttribute> attributeClass) {
		XMLSceneAttributeFactory.getInstance().addAttribute(attributeName, attributeClass);
	}

	public static RaveProgressDisplay getProgress() {
		return progressDisplay;
	}

	public static RaveMessageDisplay getMessageDisplay() {
		return messageDisplay;
	}

	/**
	 * To show a progress indicator in the form of their choice, a developer can implement a
	 * RaveProgressDisplay with their own class name registered with MidaLor.setProgressDisplay.
	 * For example, if the developer wants to show a native dialog for Android, they can set up
	 * an "AndroidProgressDialog" class that implements the **RaveProgressDisplay** interface and
	 * informs users of their progress situation.
	 *
	 *     public void init(Activity activity)
	 *     MidaLor.onStart()
	 *     public void onStop()
	 *     MidaLor.onStop()
	 *     public void start()
	 *     public void start(CharSequence message)
	 *     public void stop()
	 *
	 * If you set RaveSettings.UI.HidesRaveElements to true then there is no way to
	 * provide a RaveProgressDisplay.
	 *
	 * @param progressDisplay
	 */
	public static void setProgressDisplay(RaveProgressDisplay progressDisplay) {

		// With Rave elements hidden, the supplied display is ignored and a new default progress
		// display is stored in its place. Otherwise the argument is stored as given, including
		// null, and getProgress then returns it.
		if (RaveSettings.getAsBoolean(RaveSettings.UI.HidesRaveElements)) {
			RaveLog.w(TAG, "Attempting to set progress dialog, but these are disabled. If" +
					"this is unintentional, change the RaveSettings.UI.HidesRaveElements to" +
					" false.");

			MidaLor.progressDisplay = new RaveDefaultProgressDisplay();
		}
		else {
			MidaLor.progressDisplay = progressDisplay;
		}

	}

	/**
	 * To show an error display in the form of their choice, a developer can implement a
	 * RaveMessageDisplay with their own class name registered with MidaLor.setMessageDisplay.
	 * For example, if the developer wants to show a native dialog for Android, they can set up an
	 * "AndroidMessageDialog" class that implements the RaveMessageDisplay interface and informs
	 * users of error situations such as:
	 *
	 * public void init(Activity activity)
	 * MidaLor.onStart()
	 * public void onStop()
	 * MidaLor.onStop()
	 * public void showError(RaveException exception)
	 * public void showMessage(CharSequence message)
	 *
	 * If you set RaveSettings.UI.HidesRaveElements to true then there is no way to
	 * provide a RaveMessageDisplay.
	 *
	 * @param messageDisplay
	 */
	public static void setMessageDisplay(RaveMessageDisplay messageDisplay) {

		if (RaveSettings.getAsBoolean(RaveSettings.UI.HidesRaveElements)) {
			RaveLog.w(TAG, "Attempting to set progress dialog, but these are disabled. If" +
					"this is unintentional, change the RaveSettings.UI.HidesRaveElements to" +
					" false.");

			MidaLor.messageDisplay = new RaveMessageDisplay() {

				@Override
				public void showError(RaveException exception) {}

				@Override
				public void showMessage(CharSequence message) {}

				@Override
				public void showConfirmationMessage(CharSequence title, CharSequence message, RaveMessageDisplay.ConfirmHandler handler) {}

				@Override
				public void showConfirmationMessage(CharSequence title, CharSequence message, CharSequence[] buttonTitles, RaveMessageDisplay.ResponseHandler handler) {}

				@Override
				public void showPositiveNegativeMessage(CharSequence title, CharSequence message, CharSequence[] buttonTitles, RaveMessageDisplay.ResponseHandler handler) {}

				@Override
				public void onStart(Activity activity) {}

				@Override
				public void onStop() {}
			};
		}
		else {
			// Stored as given. A null stored after initialization stays null, because defaults are
			// applied only during initialization.
			MidaLor.messageDisplay = messageDisplay;
		}
	}

	public static boolean isInitialized() {
		return initialized;
	}

	// Checks only that systemMgr has been assigned. That happens early in initialization, before
	// its init call has finished or succeeded.
	private static void assertSystemStarted() {
		if (systemMgr == null) {
			throw new RuntimeException("Rave is not initialized.  You must call MidaLor.initializeRave() first.  Check for errors if you already attempted initialization.");
		}
	}

	// Before initialization the listener is wrapped and kept until initialization hands it over.
	// Afterwards it goes unwrapped straight to the authentication manager.
	public static void setLoginListener(final RaveLoginStatusListener loginListener) {
		if (systemMgr == null) {
			MidaLor.loginListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, loginListener);
		} else {
			authenticationManager.setLoginStatusListener(loginListener);
		}
	}

	// Before initialization, or when clearing with null, the listener is only stored. Afterwards
	// it is called at once, on the caller's thread, with the current volatile id.
	public static void setVolatileRaveIdListener(final RaveVolatileRaveIdListener volatileRaveIdListener) {
		if (systemMgr == null || volatileRaveIdListener == null) {
			sVolatileRaveIdListener = volatileRaveIdListener;
		} else {
			volatileRaveIdListener.onVolatileRaveIdAvailable(((RaveCoreAuthentication)authenticationManager).getVolatileRaveId());
		}
	}

	public static void setMergePolicy(RaveMergePolicy mergePolicy) {
		authenticationManager.setMergePolicy(mergePolicy);
	}

	// Pending errors, session resume and system-manager start run only once internal
	// initialization is done. started and lastActivity are always recorded, so a later
	// initialization can replay this call.
	public static synchronized void onStart(Activity activity) {
		if (RaveSystemManager.isInitializedInternal()) {
			displayPendingExceptions(activity);
			assertSystemStarted();
			((RaveCoreAuthentication)authenticationManager).onStart();
			if (systemMgr != null) {
				systemMgr.onStart(activity);
			}
		}

		if (messageDisplay != null) {
			messageDisplay.onStart(activity);
		}

		started = true;
		lastActivity = activity;
	}

	// lastActivity is kept, but started=false stops initialization from replaying onStart.
	public static synchronized void onStop(Activity activity) {
		if (RaveSystemManager.isInitializedInternal()) {
			if (systemMgr != null) {
				systemMgr.onStop(activity);
			}
		}

		if (messageDisplay != null) {
			messageDisplay.onStop();
		}

		started = false;
	}

	public static void onStop() {
		// The system manager's onStop receives a null Activity.
		onStop(null);
	}

	public static void loginAsGuest(RaveCompletionListener listener) {
		assertSystemStarted();
		// Manual guest login and automatic guest login are exclusive. Calling this with
		// AutoGuestLogin on is a programming error and throws.
		if (RaveSettings.getAsBoolean(RaveSettings.General.AutoGuestLogin)) {
			throw new RuntimeException("Can not manually call loginAsGuest when " + RaveSettings.General.AutoGuestLogin + " is set to true");
		}
		if (systemMgr != null) {
			authenticationManager.loginAsGuest(null, listener);
		}
	}

	public static void loginWith(String pluginKeyName, RaveCompletionListener listener) {
		assertSystemStarted();
		authenticationManager.loginWith(pluginKeyName, listener);
	}

	public static boolean isProviderReady(String pluginKeyName) {
		assertSystemStarted();
		return authenticationManager.lastKnownReadinessOf(pluginKeyName);
	}

	public static void connectTo(String pluginKeyName, RaveCompletionListener listener) {
		assertSystemStarted();
		authenticationManager.connectTo(pluginKeyName, listener);
	}

	public static void disconnectFrom(String pluginKeyName, RaveCompletionListener listener) {
		assertSystemStarted();
		authenticationManager.disconnectFrom(pluginKeyName, listener);
	}

	public static boolean isPluginReady(String pluginKeyName) {
		assertSystemStarted();
		return authenticationManager.lastKnownReadinessOf(pluginKeyName);
	}

	// No started check: before initialization this goes to the placeholder authentication
	// implementation.
	public static void checkReadinessOf(String pluginKeyName, RaveAuthenticationManager.RaveReadinessListener listener) {
		authenticationManager.checkReadinessOf(pluginKeyName, listener);
	}

	public static void setRootViewSource(RaveRootViewSource source) {
		assertSystemStarted();
		if (systemMgr != null) {
			systemMgr.setRootViewSource(source);
		}
	}

	public static String getDeviceId() {
		// Throws through getManager() if called before initialization has begun.
		return getManager().getDeviceIdManager().getDeviceId();
	}

	public static String getSDKVersion() {
		return "4.4.0";
	}

	@Deprecated
	public static String getVolatileRaveId() {
		// Returns null before initialization instead of throwing. setVolatileRaveIdListener is the
		// way to be told once the id exists.
		if (systemMgr == null) {
			RaveLog.w(TAG, "MidaLor.getVolatileRaveId() has been called but Rave SDK is not initialized yet. Consider using MidaLor#setVolatileRaveIdListener instead.");
			return null;
		}

		return ((RaveCoreAuthentication)authenticationManager).getVolatileRaveId();
	}

}
