/*
 * Wraps two Android registration calls so callers need no API-level checks. Broadcast receivers
 * and network callbacks are each routed to the platform call available on the running SDK version.
 */
package co.midalor.util.compat;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

public class RaveCompat {

    /**
     * Wrapper method for registering broadcast receivers.
     * Needed for cross targeting in Android 13.
     */
    @Nullable
    public static Intent registerReceiver(@NonNull final Context context, @Nullable final BroadcastReceiver receiver,
                                          @NonNull final IntentFilter intentFilter) {
        // When targeting Android 13 (API level 33), RECEIVER_EXPORTED has been added to register intents
        if (Build.VERSION.SDK_INT >= 33) {
            // From API 33 a flag is passed, and RECEIVER_EXPORTED lets the receiver get broadcasts
            // sent by other apps as well.
            return context.registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            return context.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Wrapper method for registering default network callbacks.
     */
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    public static void registerNetworkCallback(@NonNull final ConnectivityManager connectivityManager,
                                               @NonNull final ConnectivityManager.NetworkCallback networkCallback) {
        if (Build.VERSION.SDK_INT >= 24) {
            // From API 24 the callback follows only the system's default network.
            connectivityManager.registerDefaultNetworkCallback(networkCallback);

        } else {
            // Older versions lack the default-network call, so a request with the builder's
            // default capabilities is registered instead, which can report several networks.
            final NetworkRequest networkRequest = new NetworkRequest.Builder().build();
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
        }
    }

}
