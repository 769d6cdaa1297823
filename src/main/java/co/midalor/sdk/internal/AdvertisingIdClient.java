package co.midalor.sdk.internal;

import android.content.Context;

/**
 * Stand-in for the client of Google Play services' advertising id service: an ad service is not
 * rebuilt here, so no advertising id is ever available and the listener is told so at once, which
 * makes RaveDeviceIDManager fall back to ANDROID_ID.
 */
public class AdvertisingIdClient {

    public interface Listener {

        void onAdvertisingIdClientFinish(AdInfo adInfo);

        void onAdvertisingIdClientFail(Exception exception);
    }

    /**
     * The advertising id and the user's choice to limit ad tracking.
     */
    public static final class AdInfo {
        private final String advertisingId;
        private final boolean limitAdTrackingEnabled;

        AdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return advertisingId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    public static void getAdvertisingId(final Context context, final Listener listener) {
        listener.onAdvertisingIdClientFail(new IllegalStateException("No advertising id service"));
    }
}
