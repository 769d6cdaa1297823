/*
 * Holds the SDK's fixed strings and flags: the SDK and protocol versions, a raw config resource
 * name, skin download preference keys and defaults, stored-preference keys and the class names of
 * the built-in connect plugins. getSkinDefaultDirectoryPath is the one piece of logic. It builds
 * the skin directory under a root path and caches the result in a static field, so whichever call
 * runs first fixes the path for the rest of the process.
 */
package co.midalor.sdk.internal;

import android.content.Context;
import android.net.Uri;

import co.midalor.sdk.RaveSettings;

/**
 * Store any constants we would use in the application. They should be not localizable.
 */
public class Constants {

    private static final String TAG = Constants.class.getSimpleName();

    // Common
    public static final String VERSION = "4.4.0"; // Rave SDK version
    public static final boolean VERBOSE_LOGGING = false;

    public static final String CORE_PROTOCOL_VERSION = "v5";

    /**
     * Resource name and resource type kept as a pair, naming a resource called config of type raw.
     */
    public static final String CONFIG_RAW_FILE_NAME = "config";
    public static final String CONFIG_RAW_FILE_TYPE = "raw";

    // Skin
    public static final String SKIN_PREFERENCES_FILE_NAME = "skin_preferences";

    /**
     * Preference keys for the three network kinds a skin download may use; each pairs with a
     * default value declared below.
     */
    public static final String SKIN_DOWNLOAD_OVER_ROAMING_PREFERENCES_KEY = "download_skin_over_roaming_preferences_key";
    public static final String SKIN_DOWNLOAD_OVER_WIFI_PREFERENCES_KEY = "download_skin_over_wifi_preferences_key";
    public static final String SKIN_DOWNLOAD_OVER_MOBILE_PREFERENCES_KEY = "download_skin_over_mobile_preferences_key";

    public static final String SKIN_DOWNLOAD_MIME_TYPE = "gg/skin/mime/type";
    public static final String SKIN_FILE_PATH_BUNDLE_KEY = "rs_skin_file_path_bundle_key";

    /**
     * With these defaults a skin downloads only over Wi-Fi until a stored preference says
     * otherwise.
     */
    public static final boolean SKIN_DOWNLOAD_OVER_ROAMING_DEFAULT_VALUE = false;
    public static final boolean SKIN_DOWNLOAD_OVER_WIFI_DEFAULT_VALUE = true;
    public static final boolean SKIN_DOWNLOAD_OVER_MOBILE_DEFAULT_VALUE = false;

    public static final String SKIN_DOWNLOAD_DEFAULT_CACHE_DIRECTORY_PATH = "gg_skin";
    public static final String SKIN_DOWNLOAD_COMPLETE_BROADCAST_ACTION = "co.midalor.sdk.net.action.DOWNLOAD_COMPLETE";

    /**
     * Folder names for the skin directory; getSkinDefaultDirectoryPath picks one based on whether
     * a scene server host is configured.
     */
    public static final String SKIN_DEFAULT_DIRECTORY = "gg_skin_default";
    public static final String SKIN_SCENE_SERVER = "scene_server_skin";

    // Profile
    public static final String LAST_USED_EMAIL_PREFERENCES_KEY = "LastUsedEmail";

    // Contacts
    public static final String IS_CONTACTS_CONNECTED_PREFERENCES_KEY = "IsContactsConnected";

    // Settings
    public static final String SETTINGS_CACHE_PREFERENCES_KEY = "settings_cache";

    /**
     * Cached skin directory path. It is private and assigned only in getSkinDefaultDirectoryPath,
     * and nothing in this class clears it.
     */
    private static String skinPath = null;

    public static final String SHARED_DATA_DIRECTORY = ".midalor";

    @Deprecated
    public static final String SOCIAL_PROVIDER_FACEBOOK = "Facebook";

    @Deprecated
    public static final String SOCIAL_PROVIDER_PHONEBOOK = "Phonebook";

    public static final String INTERNAL_DEFAULT_PLUGIN_FACEBOOK_CLASS = "co.midalor.sdk.internal.plugin.RaveFacebookConnectPlugin";
    public static final String INTERNAL_DEFAULT_PLUGIN_GOOGLE_CLASS = "co.midalor.sdk.internal.plugin.RaveGoogleConnectPlugin";
    public static final String INTERNAL_DEFAULT_PLUGIN_PHONEBOOK_CLASS = "co.midalor.sdk.internal.plugin.RavePhonebookConnectPlugin";

    /**
     * Passes a null root so the path is built under the app's internal files directory.
     */
    public static String getSkinDefaultDirectoryPath(Context context) {
        return Constants.getSkinDefaultDirectoryPath(context, null);
    }

    /**
     * Returns the cached path if one exists. Otherwise it appends the chosen folder name to the
     * root and caches the decoded URI path.
     */
    public static String getSkinDefaultDirectoryPath(Context context, String rootDirPath) {
        // The first successful call wins. Later calls get the same string even with a different
        // rootDirPath or a changed scene server setting.
        if (Constants.skinPath != null) {
            return Constants.skinPath;
        }
        if (rootDirPath == null) {
            rootDirPath = context.getFilesDir().getAbsolutePath();
        }
        Uri uri = null;

        // Example: with a files dir of /data/data/pkg/files and a scene server host set, the
        // result is /data/data/pkg/files/scene_server_skin; without the host it ends in
        // gg_skin_default.
        if (RaveSettings.get(RaveSettings.General.SceneServerHost) != null) {
            uri = Uri.parse(rootDirPath).buildUpon().appendPath(Constants.SKIN_SCENE_SERVER).build();
        } else {
            uri = Uri.parse(rootDirPath).buildUpon().appendPath(Constants.SKIN_DEFAULT_DIRECTORY).build();
        }
        if (uri != null) {
            Constants.skinPath = uri.getPath();
        }
        return Constants.skinPath;
    }

}
