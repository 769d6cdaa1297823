/*
 * Holds the process-wide SDK state as a lazily created singleton and wires it together in init.
 * init opens the DAO-backed database into a new session mediator, loads manifest and then JSON
 * settings, checks permissions and required settings, and registers the server and the API
 * controllers with a ManagersController. The per-area managers are built on first request against
 * the current mediator, while the device ID, config, scene view and cache policy objects are kept
 * across repeated init calls. Activity lifecycle calls drive the scene client and scene view
 * manager, and only act once the static initialized flag has been set from outside. destroy closes
 * the database and drops the singleton so the next getInstance builds a fresh one.
 */
package co.midalor.sdk.internal;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveRootViewSource;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.cache.RaveCachePolicy;
import co.midalor.sdk.internal.config.JsonSettingsLoader;
import co.midalor.sdk.internal.config.ManifestSettingsLoader;
import co.midalor.sdk.internal.dao.DaoMaster;
import co.midalor.sdk.internal.dao.DaoSession;
import co.midalor.sdk.internal.db.DbOpenHelper;
import co.midalor.sdk.internal.net.GGServiceManager;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.sdk.internal.net.ServerType;
import co.midalor.sdk.internal.net.action.v2.CommonApiController;
import co.midalor.sdk.internal.net.action.v2.applications.ApplicationApiController;
import co.midalor.sdk.internal.net.action.v2.groups.GroupsApiController;
import co.midalor.sdk.internal.net.action.v2.me.MeApiController;
import co.midalor.sdk.internal.net.action.v2.users.UserApiController;
import co.midalor.sdk.internal.net.controllers.AbsApiController;
import co.midalor.sdk.internal.net.controllers.ManagersController;
import co.midalor.sdk.internal.net.servers.rave.RaveServer;
import co.midalor.sdk.ui.RaveSceneClient;
import co.midalor.sdk.ui.RaveSceneViewManager;
import co.midalor.util.logger.RaveLog;

import de.greenrobot.dao.AbstractDao;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

public class RaveSystemManager {
    /**
     * Monitor held by getInstance while it checks for and creates the single instance.
     */
    private static final Object mLock = new Object();
    private static final String TAG = RaveSystemManager.class.getSimpleName();
    private static final String DB_NAME = "rave-core-db";

    // Permissions that must be declared in the manifest
    private static final String[] requiredAutoGrantPermissions = {
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE" };

    /**
     * Cleared by destroy, so a later getInstance call builds a new manager that has not been
     * through init.
     */
    private static volatile RaveSystemManager mInstance = null;

    private RaveSessionMediator mMediator;
    private ManagersController mManagerController;
    private RaveMeManager mMeManager;
    private RaveUserManager mUserManager;
    private RaveCommonManager mCommonManager;
    private RaveGroupsApiManager mGroupsManager;
    private RaveApplicationManager mApplicationManager;
    private RaveConfigManager mConfigManager;
    private RaveSceneViewManager sceneViewManager;
    private RaveCachePolicy cachePolicy;
    private RaveRootViewSource rootViewSource;

    private RaveSceneClient sceneClient;
    private RaveServerGateway serverGateway;
    private RaveDeviceIDManager deviceIdManager;
    /**
     * Last Activity passed to setCurrentActivity; onStop compares the stopping Activity against it
     * to decide whether to stop the scene client.
     */
    private Activity mCurrentActivity;
    /**
     * Static, so it is shared beyond one instance; only setIsInitializedInternal sets it true, and
     * destroy resets it to false.
     */
    private static boolean isInitializedInternal = false;

    private RaveSystemManager() {}

    /**
     * Creates the manager on the first call while holding mLock and returns that same object until
     * destroy clears it.
     */
    public static RaveSystemManager getInstance() {
        synchronized (mLock) {
            if (mInstance == null) {
                synchronized( mLock ) {
                    mInstance = new RaveSystemManager();
                }
            }

            return mInstance;
        }
    }

    /**
     * Builds a new DbOpenHelper for the fixed DB_NAME on each call and opens the database for
     * writing; init calls it once per run to back the DAO session.
     */
    private SQLiteDatabase getSQLiteDatabase(Context c) {
        DbOpenHelper helper = new DbOpenHelper(c, DB_NAME, null);
        return helper.getWritableDatabase();
    }

    /**
     * Initializes the Rave SDK: database, settings, permission checks, controllers and managers.
     *
     * @param appContext the Application context
     * @param configStream the JSON config stream
     */
    public void init(Context appContext, InputStream configStream) throws Exception {
        //log platform info for convenience
        RaveLog.i(TAG, "Rave Social SDK 4.4.0 initializing on " + Build.MODEL + " API " + Build.VERSION.SDK_INT);

        //systems & managers
        if (mMediator != null) {
            // On a repeat init the previous session's database is closed before a new one is
            // opened; a failure here is only logged so init can continue.
            try {
                mMediator.getDaoSession().getDatabase().close();
            } catch (Throwable t) {
                RaveLog.e(TAG, t.getMessage(), t);
            }
        }
        mMediator = new RaveSessionMediator();
        mMediator.setContext(appContext);
        // DaoMaster wraps the writable database, and the new session is what clearEntityCache and
        // destroy later reach through the mediator.
        DaoSession daoSession = new DaoMaster(getSQLiteDatabase(appContext)).newSession();
        mMediator.setDaoSession(daoSession);

        //config
        ManifestSettingsLoader manifestLoader = new ManifestSettingsLoader(appContext);
        // Manifest settings load first and the JSON config second; both must finish before
        // checkPermissions, which reads the SkipPermissionChecks setting, and before the
        // required-settings check.
        manifestLoader.loadSettings();

        JsonSettingsLoader jsonLoader = new JsonSettingsLoader(appContext, configStream);
        jsonLoader.loadSettings();

        // checkPermissions logs each missing permission, which is why the thrown message points to
        // the log instead of naming them.
        if (!checkPermissions(appContext)) {
            String str = "Required permissions not set in Android manifest.  Please check log for more info.";
            throw RaveException.exception(str);
        }

        // verify required settings
        RaveSettings.checkRequiredSettings();

        // make sure service url doesn't have trailing slash
        String serverURL = RaveSettings.get(RaveSettings.General.ServerURL);
        // Only one trailing slash is removed, e.g. "api/v2/" becomes "api/v2"; a value ending in
        // two slashes keeps one, and the trimmed value is written back for later readers of
        // ServerURL.
        if (serverURL.endsWith("/")) {
            serverURL = serverURL.substring(0, serverURL.length()-1);
            RaveSettings.set(RaveSettings.General.ServerURL, serverURL);
        }

        //create controllers from registory
        mManagerController  = new ManagersController(appContext.getApplicationContext());
        // The controller is attached to the mediator and must exist before controllerRegistry,
        // which silently skips registration while mManagerController is null.
        mMediator.setManagersController(mManagerController);
        GGServiceManager manager = mManagerController.getServiceManager();

        //rave server
        manager.registerServerByType(ServerType.RAVE, new RaveServer(appContext));

        // Each API controller class is registered with the ManagersController so
        // getRegisteredController can later resolve it by class.
        controllerRegistry(MeApiController.class);
        controllerRegistry(UserApiController.class);
        controllerRegistry(CommonApiController.class);
        controllerRegistry(GroupsApiController.class);
        controllerRegistry(ApplicationApiController.class);

        serverGateway = new RaveServerGateway(appContext);

        // Managers are dropped so the lazy getters rebuild them against the mediator created above
        // instead of one from an earlier init.
        mMeManager = null;
        mUserManager = null;
        mCommonManager = null;
        mGroupsManager = null;
        mApplicationManager = null;

        // The device ID manager gets its init() call only when first created here; later init
        // calls just hand it the new context.
        if (deviceIdManager == null) {
            deviceIdManager = new RaveDeviceIDManager(appContext);
            deviceIdManager.init();
        } else {
            deviceIdManager.setContext(appContext);
        }

        // Created only on the first init of this instance and kept for later ones.
        if (mConfigManager == null) {
            mConfigManager = new RaveConfigManager(appContext, mMediator);
        }

        //UI Services
        if (sceneViewManager == null) {
            sceneViewManager = new RaveSceneViewManager(appContext);
        }

        if (cachePolicy == null) {
            cachePolicy = new RaveCachePolicy(appContext);
        }
        // onRaveInit runs on every init, whether the cache policy is new or reused.
        cachePolicy.onRaveInit();
        // A new scene client replaces any earlier one on each init; onStop returns early while
        // this is still null.
        sceneClient = new RaveSceneClient(appContext);

    }



    /**
     * Deletes every stored row of the given entity type through its DAO; needs init to have set
     * the mediator, and does nothing when the session returns no DAO for the type.
     */
    public void clearEntityCache(Class<?> type) {
        AbstractDao<?, ?> dao = mMediator.getDaoSession().getDao(type);
        if (dao != null) {
            dao.deleteAll();
        }
    }

    /**
     * Stored as given and not cleared by onStop, so it can still refer to a stopped Activity.
     */
    public void setCurrentActivity(final Activity currentActivity) {
        mCurrentActivity = currentActivity;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * Built on the first call with the current mediator and reused until the next init resets it;
     * the other manager getters follow the same pattern.
     */
    public RaveApplicationManager getApplicationManager() {
        if (mApplicationManager == null) {
            mApplicationManager = new RaveApplicationManager(mMediator);
        }
        return mApplicationManager;
    }

    public RaveCommonManager getCommonManager() {
        if (mCommonManager == null) {
            mCommonManager = new RaveCommonManager(mMediator);
        }
        return mCommonManager;
    }

    public RaveMeManager getMeManager() {
        if (mMeManager == null) {
            mMeManager = new RaveMeManager(mMediator);
        }
        return mMeManager;
    }

    public RaveGroupsApiManager getGroupsApiManager() {
        if (mGroupsManager == null) {
            mGroupsManager = new RaveGroupsApiManager(mMediator);
        }
        return mGroupsManager;
    }

    /**
     * Returns null before init has created the ManagersController; otherwise the lookup is
     * delegated to it.
     */
    public <T> T getRegisteredController(Class<T> clazz) {
        if ( mManagerController == null ) {
            return null;
        }
        return mManagerController.getController(clazz);
    }

    public RaveUserManager getUsersManager() {
        if (mUserManager == null) {
            mUserManager = new RaveUserManager(mMediator);
        }
        return mUserManager;
    }

    /**
     *  Registers each new controller
     * @param controllerClass
     * @throws IllegalArgumentException
     * @throws NoSuchMethodException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws Exception
     */
    protected void controllerRegistry(
        Class<? extends AbsApiController<?>> controllerClass)
        throws IllegalArgumentException, NoSuchMethodException,
        InstantiationException, IllegalAccessException, InvocationTargetException,
        Exception
    {
        // Registration is skipped without error when called before init has created the
        // ManagersController.
        if ( mManagerController != null ) {
            mManagerController.addToRegistry(controllerClass);
        }
    }

    /**
     * Checks for valid values for the required permissions
     * @param ctx the calling context
     * @return true if all required permissions are present, false otherwise
     */
    private static boolean checkPermissions(Context ctx) {
        // make sure checks have not been disabled
        if (RaveSettings.getAsBoolean(RaveSettings.Android.SkipPermissionChecks)) {
            // The setting bypasses every check, so init proceeds whatever the manifest declares.
            return true;
        }

        // go through all required auto-grant permissions and check for values
        boolean retValue = true;
        String packageName = ctx.getPackageName();
        PackageManager pkgMan = ctx.getPackageManager();
        // Every permission is checked instead of stopping at the first failure, so one run logs
        // all the missing ones.
        for (String permission : requiredAutoGrantPermissions) {
            // INTERNET and ACCESS_NETWORK_STATE are normal permissions granted at install when
            // declared, so a non-granted result means the manifest lacks them.
            if (pkgMan.checkPermission(permission, packageName) != PackageManager.PERMISSION_GRANTED) {
                retValue = false;
                RaveLog.e(TAG, "Required permission: '" + permission + "' not granted. " +
                        "Please add this to AndroidManifest.xml");
            }
        }

        return retValue;
    }

    public RaveServerGateway getServerGateway() {
        return serverGateway;
    }

    public RaveSessionMediator getMediator() {
        return mMediator;
    }

    public RaveConfigManager getConfigManager() {
        return mConfigManager;
    }

    /**
     * Normally created by init; this fallback uses the mediator's context and so needs init to
     * have run.
     */
    public RaveSceneViewManager getSceneViewManager() {
        if ( sceneViewManager ==  null ) {
            sceneViewManager = new RaveSceneViewManager(mMediator.getContext());
        }
        return sceneViewManager;
    }

    /**
     * Fallback creation uses the mediator's context, so init must have run; init is the path that
     * also calls init() on a new instance.
     */
    public RaveDeviceIDManager getDeviceIdManager() {
        if ( deviceIdManager ==  null ) {
            deviceIdManager = new RaveDeviceIDManager(mMediator.getContext());
        }
        return deviceIdManager;
    }

    /**
     * Null until the first init.
     */
    public RaveCachePolicy getCachePolicy() {
        return cachePolicy;
    }

    /**
     * Sets the current Activity and starts the scene view manager and scene client,
     * if the SDK has been initialized.
     */
    public void onStart(final Activity currentActivity) {
        // Does nothing until the static initialized flag has been set through
        // setIsInitializedInternal.
        if (RaveSystemManager.isInitializedInternal()) {
            MidaLor.getManager().setCurrentActivity(currentActivity);
            getSceneViewManager().onStart(currentActivity);
            sceneClient.start();
        }
    }

    public void onStop(final Activity currentActivity) {
        if (sceneClient == null) {
            return;
        }
        Activity self = getCurrentActivity();

        // Stops only when the stopping Activity is the recorded one or either is null; e.g. if B
        // has been recorded after A, a later onStop for A leaves the scene client running.
        if ((currentActivity == null) || (self == null) || (currentActivity == self)) {

            sceneClient.stop();
            getSceneViewManager().onStop();
        }
    }

    public void setRootViewSource(RaveRootViewSource rootViewSource) {
        this.rootViewSource = rootViewSource;
    }

    public RaveRootViewSource getRootViewSource() {
        return rootViewSource;
    }

    /**
     * Closes the database and clears the singleton and the initialized flag; the other fields are
     * left as they are on this object.
     */
    public void destroy() {
        if ((mMediator != null)) {
            try {
                mMediator.getDaoSession().getDatabase().close();
            } catch (Throwable t) {
                RaveLog.e(TAG, t.getMessage(), t);
            }
        }
        mInstance = null;
        isInitializedInternal = false;
    }

    public static void setIsInitializedInternal(boolean isInitialized) {
        isInitializedInternal = isInitialized;
    }

    public static boolean isInitializedInternal() {
        return isInitializedInternal;
    }
}
