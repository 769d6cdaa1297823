/*
 * Decides whether the device currently has usable internet, using Android's ConnectivityManager.
 * The context-taking method runs a chain of checks and returns false at the first one that fails:
 * it needs a context, the connectivity service, an active network and that network's capabilities,
 * and then requires the INTERNET and VALIDATED capabilities. It returns true only when every check
 * passes.
 */
package co.midalor.sdk.internal.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.RaveSessionMediator;
import co.midalor.util.logger.RaveLog;

public class NetworkUtils {

    public static final String TAG = NetworkUtils.class.getSimpleName();

    public static boolean isInternetAvailable() {
        // Passes null so that the context is taken from the SDK's session mediator.
        return isInternetAvailable(null);
    }
    public static boolean isInternetAvailable(Context context) {
        Context ctx = context;
        if (ctx == null) {
            RaveSessionMediator raveSessionMediator = MidaLor.getManager().getMediator();
            ctx = raveSessionMediator.getContext();
        }
        if (ctx == null) {
            RaveLog.e(TAG, "Failed to determine current context. Network connectivity check cannot proceed.");
            return false;
        }
        ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            RaveLog.e(TAG, "Failed to obtain ConnectivityManager. Network connectivity check cannot proceed.");
            return false;
        }

        if (connManager.getActiveNetwork() == null) {
            // logged as info rather than error since being offline is a normal state
            RaveLog.i(TAG, "No active network detected.");
            return false;
        }

        NetworkCapabilities networkCapabilities = connManager.getNetworkCapabilities(connManager.getActiveNetwork());
        if (networkCapabilities == null) {
            RaveLog.e(TAG, "Failed to obtain NetworkCapabilities. Unable to evaluate network connectivity.");
            return false;
        }

        if (!networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            RaveLog.d(TAG, "Active network does not have internet capability.");
            return false;
        }
        // The system sets VALIDATED only after it has confirmed that the network really reaches
        // the internet. A network that reports INTERNET but has not been validated, such as one
        // stuck behind a login page, returns false here.
        if (!networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            RaveLog.d(TAG, "Active network is not validated (may not have working internet).");
            return false;
        }
        return true;
    }
}
