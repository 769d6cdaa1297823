package co.midalor.sdk.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.internal.core.RaveCoreSupport;
import co.midalor.sdk.skin.RSSkinDownloader;
import co.midalor.util.logger.RaveLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for fetching server config data.
 */
public class RaveConfigManager extends RaveCoreSupport {
    private static final String TAG = RaveConfigManager.class.getSimpleName();
    private static final String APP_CONFIG = "appConfig";
    private RaveSessionMediator mMediator;

    public RaveConfigManager(Context context, RaveSessionMediator mediator) {
        super(context);
        mMediator = mediator;
    }

    /**
     * Resolves the app version, requests the server config for it and stores the result. The
     * callback gets exactly one onComplete call: null on success, or the error otherwise.
     */
    public void fetchConfigBundleMetadata(RaveCompletionListener callback) {

        final RaveCompletionListener safeCallback = RaveSafeCallbackExecutor.safeExecuteOnSameThread(
                TAG, callback);

        String versionString;
        try {
            versionString = getContext().getPackageManager().getPackageInfo(
                    getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            safeCallback.onComplete(
                new RaveException("Unable to determine version of application (is android:versionName set in Manifest?)"));
            return;
        }

        //Strip any suffix after '-' from the version string
        //Example: 1.0-debug becomes 1.0
        if (versionString == null) {
            // A missing versionName is sent as version "0" instead of failing the request.
            versionString = "0";
        }
        if (versionString.contains("-")) {
            // Cuts at the first '-', so "2.3-rc-1" becomes "2.3".
            versionString = versionString.substring(0, versionString.indexOf("-"));
        }

        final String path = "/applications/"
                + RaveSettings.get(RaveSettings.General.ApplicationID)
                + "/config?app_version=" + versionString;

        final Request.Builder req = getServerGateway().createJSONGETRequest(path);
        getServerGateway().queueRequest(req, (data, error) -> {
            if (error != null) {
                safeCallback.onComplete(error);
                return;
            }
            else {
                try {
                    // Both "control" and "config_bundle" are required. If either is missing, the
                    // JSONException is reported and nothing is saved.
                    JSONObject control = data.getJSONObject("control");
                    JSONObject configBundle = data.getJSONObject("config_bundle");
                    RaveApplicationConfiguration config = new RaveApplicationConfiguration
                        (control, configBundle);
                    saveApplicationConfig(config);
                    safeCallback.onComplete(null);
                    return;
                } catch (JSONException e) {
                    safeCallback.onComplete(new RaveException(e));
                    return;
                }
            }
        });
    }

    /**
     * Lookup order is the session first, then the disk cache. A disk hit is copied into the
     * session so later calls skip the file.
     */
    public RaveApplicationConfiguration getApplicationConfig() {

        //Try to get the config object from the session first
        RaveApplicationConfiguration raveApplicationConfiguration = mMediator.getApplicationConfig();

        if (raveApplicationConfiguration != null) {
            return raveApplicationConfiguration;
        }
        //session config is null, try disk cache
        final File f = new File(getContext().getCacheDir(), APP_CONFIG);
        if (f.exists()) {
            ObjectInputStream is = null;

            try {
                is = new ObjectInputStream(new FileInputStream(f));
                raveApplicationConfiguration = (RaveApplicationConfiguration) is.readObject();
            } catch (Exception e) {
                // Any read or cast failure leaves the result null. That null is still stored in
                // the session and returned.
                RaveLog.e(TAG, null, e);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ex) {
                        RaveLog.e(TAG, null, ex);
                    }
                }
            }
            //store whatever was read from disk in the session
            mMediator.setApplicationConfig(raveApplicationConfiguration);
        }
        //good or not, return to the caller
        return raveApplicationConfiguration;
    }

    //Checks if a config should be saved to the session and the disk
    //Also checks if the skin needs to be re-downloaded
    //@returns true if the config was written to disk
    private boolean saveApplicationConfig(RaveApplicationConfiguration config) {

        boolean hasDownloadedConfig = false;
        RaveLog.d(TAG, "saveApplicationConfig:" + config);
        Context appContext = mMediator.getContext();

        // getApplicationConfig must run before setApplicationConfig below, so the comparison is
        // made against the previously stored config rather than the new one.
        if (isNeedDownloadSkin(appContext, config, getApplicationConfig())) {
            hasDownloadedConfig = true;
            RaveLog.d(TAG, "cache config:" + hasDownloadedConfig);
            // The disk cache is only rewritten when a skin download is needed. Otherwise the
            // session gets the new config but the file keeps the old one.
            final File f = new File(appContext.getCacheDir(), APP_CONFIG);

            if (f.exists()) {
                // Removes the previous cache before writing. A failed write is only logged, and
                // the method still reports true.
                f.delete();
            }

            ObjectOutputStream os = null;

            try {
                os = new ObjectOutputStream(new FileOutputStream(f));
                os.writeObject(config);
                os.flush();
            } catch (Exception e) {
                RaveLog.e(TAG, null, e);
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        RaveLog.e(TAG, null, e);
                    }
                }
            }
        }

        //connected to the isNeedDownloadSkin section above
        mMediator.setApplicationConfig(config);

        if (hasDownloadedConfig &&
                RaveSettings.getAsBoolean(RaveSettings.General.AutoInstallConfigUpdates)) {
            // A skin download starts only for a freshly cached config, and only when
            // AutoInstallConfigUpdates is on.
            startSkinDownloading(appContext, config.getConfigBundle());
        }
        return hasDownloadedConfig;
    }

    //@param config retrieved from the server (new or not)
    //@param saved version of the config retrieved from disk (old or not)
    private boolean isNeedDownloadSkin(Context context, RaveApplicationConfiguration newConfig,
                                            RaveApplicationConfiguration oldConfig) {
        // Returns true when a skin download is needed: no configs at all, a null context, no old
        // config, a missing MD5 on either bundle, or differing MD5s. Equal MD5s defer to whether
        // the skin directory is missing or empty.
        RaveLog.d(TAG, "downloadSkin new:" + newConfig + " old:" + oldConfig);

        //confirming that the new AND old configs are valid
        if ((newConfig == null && oldConfig == null) || context == null) {
            //something has failed, download skin
            RaveLog.d(TAG, "isNeedDownloadSkin:true");
            return true;
        }
        //no old config but a new one was received, download skin
        if (oldConfig == null && newConfig != null) {
            RaveLog.d(TAG, "isNeedDownloadSkin:true");
            return true;
        }

        if (oldConfig != null && newConfig != null) {

            // Both configs are expected to carry a config bundle; only their MD5 values are
            // null-checked.
            final RaveApplicationConfiguration.ConfigBundle newConfigBundle = newConfig.getConfigBundle();
            final RaveApplicationConfiguration.ConfigBundle oldConfigBundle = oldConfig.getConfigBundle();

            //these shoudl not be null, if they are, let's download a fresh skin
            if (oldConfigBundle.getMd5() != null && newConfigBundle.getMd5() != null) {
                //download the skin if the configs' MD5 are different
                if (oldConfigBundle.getMd5().equals(newConfigBundle.getMd5())) {
                    return checkIfUnzippedSkinExists(context, newConfigBundle);
                }
            } else {
                RaveLog.d(TAG, "isNeedDownloadSkin:true");
                return true; //MD5 Missing, Download Skin
            }
            //MD5 was present and different, Download Skin
            RaveLog.d(TAG, "isNeedDownloadSkin:true");
            return true;
        }
        //should not get to this point..but just in case we set it to false
        RaveLog.d(TAG, "isNeedDownloadSkin:false");
        // Reached only when newConfig is null and an old config exists.
        return false;
    }

    //@params Context is any valid context
    //@param ConfigBundle is the configuration received from AppConfig Call
    //@return true if the skin needs to be downloaded
    public boolean checkIfUnzippedSkinExists(Context context,
                                              RaveApplicationConfiguration.ConfigBundle newConfigBundle) {
        //check to see if skins directory exists
        String skinLocationPath = Constants.getSkinDefaultDirectoryPath(context);

        // With no skin directory path, no download is requested.
        if (skinLocationPath != null) {
            File skinLocation = new File(skinLocationPath);

            //Content Directory For Skins Doesnt Exist, Download!
            if (!skinLocation.exists()) {
                RaveLog.d(TAG, "checkIfUnzippedSkinExists:true");
                return true;

            }//Content Directory For Skins Does Exist, but its empty, Download!
            else if (skinLocation.list().length == 0) {
                // A directory with no entries counts the same as a missing skin.
                RaveLog.d(TAG, "checkIfUnzippedSkinExists:true");
                return true;
            }
        }

        RaveLog.d(TAG, "checkIfUnzippedSkinExists:false");
        return false;
    }

    public void startSkinDownloading(Context context, RaveApplicationConfiguration.ConfigBundle configBundle) {
        String url = configBundle.getUrl();
        // A null or empty bundle URL skips the download without any callback or log.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        RSSkinDownloader downLoader = new RSSkinDownloader();
        downLoader.downloadSkin(context, Uri.parse(url));
    }

}
