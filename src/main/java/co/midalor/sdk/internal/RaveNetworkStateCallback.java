/*
 * Listens for connectivity callbacks and folds them into one connected/disconnected flag. It tells
 * the authentication manager only when that flag flips to connected after the system has been
 * initialized. Each onAvailable call also queues a one-time PendingActionsWorker job, which
 * WorkManager holds until a network is connected.
 */
package co.midalor.sdk.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.sdk.internal.net.PendingActionsWorker;

public class RaveNetworkStateCallback extends ConnectivityManager.NetworkCallback {
    /**
     * Last state acted on. It starts false, so the first available or validated network counts as
     * a change.
     */
    private boolean wasConnected = false;
    private final Context context;

    public RaveNetworkStateCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onAvailable(Network network) {
        handleNetworkChange(true);

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        WorkRequest workRequest = new OneTimeWorkRequest.Builder(PendingActionsWorker.class)
                .setConstraints(constraints)
                .build();

        // This is enqueued on every onAvailable call, even when handleNetworkChange saw no change
        // in state.
        WorkManager.getInstance(this.context).enqueue(workRequest);
    }

    @Override
    public void onLost(Network network){
        handleNetworkChange(false);
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        // A network that is available but not yet validated reports false here. That can move the
        // flag back to disconnected until a later callback reports validation.
        final boolean isValidated = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        handleNetworkChange(isValidated);
    }

    private void handleNetworkChange(boolean isConnected) {
        if (wasConnected != isConnected) {
            wasConnected = isConnected;

            // The flag is updated before this check. A connection first seen before initialization
            // is therefore not re-reported once initialization completes, only on the next flip to
            // connected.
            if (isConnected && RaveSystemManager.isInitializedInternal()) {
                ((RaveCoreAuthentication) MidaLor.authenticationManager).didNetworkChange(null);
            }
        }
    }
}
