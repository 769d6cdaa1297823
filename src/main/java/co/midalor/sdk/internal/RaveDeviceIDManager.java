package co.midalor.sdk.internal;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import co.midalor.util.logger.RaveLog;

import java.math.BigInteger;
import java.security.SecureRandom;

// This class is responsible for returning the deviceID.
public class RaveDeviceIDManager {

    private static final String TAG = "RaveDeviceIDManager";

    private static final int DEVICE_ID_TRUNCATE_LENGTH = 32;

    // Device ID.
    private String deviceId;

    // Context used for the advertising ID lookup and for reading ANDROID_ID.
    private Context context;

    // Constructor enforces context initialization.
    public RaveDeviceIDManager(Context context) {
        this.context = context;
    }

    // Allows the context to be replaced.
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Null until the asynchronous lookup started by init calls back.
     */
    public String getDeviceId() {
        return this.deviceId;
    }

    public void init() {
        //Get the advertising ID using the AdvertisingIdClient methods
        AdvertisingIdClient.getAdvertisingId(context, new AdvertisingIdClient.Listener() {
            @Override
            public void onAdvertisingIdClientFinish(AdvertisingIdClient.AdInfo adInfo) {
                // Use the advertising id (adInfo.getId()) and respect the advertising preference
                // (adInfo.isLimitAdTrackingEnabled())
                if (!adInfo.isLimitAdTrackingEnabled() && !TextUtils.isEmpty(adInfo.getId())) {
                    // The advertising ID is used only when it is non-empty and ad tracking is not
                    // limited.
                    deviceId = adInfo.getId();
                    RaveLog.d(TAG, "ID loaded from AdvertisingIdClient: " + deviceId);
                } else {
                    RaveLog.d(TAG, "User has limitedAdTracking or empty adId");
                    SetDeviceIdFallback();
                }
            }

            @Override
            public void onAdvertisingIdClientFail(Exception exception) {
                SetDeviceIdFallback();
            }
        });
    }

    private void SetDeviceIdFallback() {
        // If the user has limited ad tracking or if this method fails, an alternate source
        // must be used.
        this.deviceId = Settings.Secure.getString(context.getContentResolver(),
            Settings.Secure.ANDROID_ID
        );

        if (!TextUtils.isEmpty(this.deviceId)) {
            RaveLog.d(TAG, "ID loaded from ANDROID_ID: " + deviceId);
            // Truncate the ID to at most 32 characters.
            if (this.deviceId.length() > DEVICE_ID_TRUNCATE_LENGTH) {
                // Example: a 40-character value keeps only its first 32 characters.
                this.deviceId = this.deviceId.substring(0, DEVICE_ID_TRUNCATE_LENGTH);
            }
        }

        if (TextUtils.isEmpty(this.deviceId)) {
            // Random fallback when ANDROID_ID is empty: 64 random bits in hex, up to 16
            // characters, and fewer when the leading digits are zero.
            this.deviceId = new BigInteger(64, new SecureRandom()).toString(
                16);
            RaveLog.d(TAG, "ID loaded from SecureRandom: " + deviceId);
        }
    }

}
