package co.midalor.sdk.core;

/**
 * A user's RaveId together with the app data key selected for that user.
 */
public class RaveAppDataKeyUserPair {

    private final String raveId;
    private final String appDataKey;

    public RaveAppDataKeyUserPair(String raveId, String appDataKey) {
        this.raveId = raveId;
        this.appDataKey = appDataKey;
    }

    public String getRaveId() {
        return raveId;
    }

    public String getAppDataKey() {
        return appDataKey;
    }
}
