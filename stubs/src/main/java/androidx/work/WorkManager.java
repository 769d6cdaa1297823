// Stand-in for AndroidX WorkManager (an AAR-only library): runs enqueued work requests on a background executor, holding those that need a network until the platform's ConnectivityManager reports one, retrying as a bounded number of runs asks.
package androidx.work;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One per process. Each enqueued request runs once on a background thread, its worker built with
 * the request's input data; a run that returns Result.retry() is run again after the request's
 * backoff, up to MAX_RUN_ATTEMPTS runs in all. A request enqueued again while known is ignored.
 * A request that needs a connected network waits, when its run is due and the device has none,
 * until the platform's ConnectivityManager reports one.
 */
public class WorkManager {
    private static final String TAG = "WorkManager";

    /** Runs a request may get, its first one included, before a retry is given up. */
    static final int MAX_RUN_ATTEMPTS = 10;

    private static final Object sLock = new Object();
    private static WorkManager sInstance;

    private final ScheduledExecutorService mExecutor;
    private final Set<UUID> mEnqueuedIds = Collections.synchronizedSet(new HashSet<UUID>());
    private volatile Context mContext;

    private WorkManager() {
        mExecutor = Executors.newScheduledThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "WorkManager-worker");
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * Returns the process's WorkManager. Workers are given the application context of the last
     * caller.
     */
    public static WorkManager getInstance(Context context) {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new WorkManager();
            }
            Context appContext = context.getApplicationContext();
            sInstance.mContext = appContext != null ? appContext : context;
            return sInstance;
        }
    }

    /**
     * Queues the request to run on a background thread.
     */
    public void enqueue(WorkRequest workRequest) {
        if (!mEnqueuedIds.add(workRequest.getId())) {
            Log.d(TAG, "Work " + workRequest.getId() + " is already enqueued");
            return;
        }
        schedule(workRequest, 0, 0L);
    }

    private void schedule(final WorkRequest request, final int runAttemptCount, long delayMillis) {
        mExecutor.schedule(() -> runWhenConstraintsMet(request, runAttemptCount), delayMillis, TimeUnit.MILLISECONDS);
    }

    private void runWhenConstraintsMet(WorkRequest request, int runAttemptCount) {
        if (request.getConstraints().getRequiredNetworkType() != NetworkType.CONNECTED) {
            run(request, runAttemptCount);
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkWait wait = new NetworkWait(manager, request, runAttemptCount);
        // registered before the check, so a network that returns in between is not missed
        manager.registerDefaultNetworkCallback(wait);
        wait.runIfConnected();
    }

    /** As the SDK's NetworkUtils: the active network has validated internet access. */
    private static boolean isConnected(ConnectivityManager manager) {
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    private void run(WorkRequest request, int runAttemptCount) {
        ListenableWorker.Result result;
        try {
            WorkerParameters params = new WorkerParameters(request.getId(), request.getInputData(), runAttemptCount);
            Constructor<? extends ListenableWorker> constructor =
                    request.getWorkerClass().getConstructor(Context.class, WorkerParameters.class);
            ListenableWorker worker = constructor.newInstance(mContext, params);
            result = worker.startWorkSync();
        } catch (Throwable t) {
            Log.e(TAG, "Work " + request.getWorkerClass().getName() + " failed", t);
            result = ListenableWorker.Result.failure();
        }

        if (result instanceof ListenableWorker.Result.Retry) {
            int runs = runAttemptCount + 1;
            if (runs < MAX_RUN_ATTEMPTS) {
                schedule(request, runs, request.getBackoffDelayMillis(runs));
                return;
            }
            Log.w(TAG, "Work " + request.getWorkerClass().getName() + " given up after " + runs + " runs");
        }
        mEnqueuedIds.remove(request.getId());
    }

    /** Runs a request once the device has a connected network, then stops listening. */
    private final class NetworkWait extends ConnectivityManager.NetworkCallback {
        private final ConnectivityManager mManager;
        private final WorkRequest mRequest;
        private final int mRunAttemptCount;
        private boolean mStarted;

        NetworkWait(ConnectivityManager manager, WorkRequest request, int runAttemptCount) {
            mManager = manager;
            mRequest = request;
            mRunAttemptCount = runAttemptCount;
        }

        @Override
        public void onAvailable(Network network) {
            runIfConnected();
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            runIfConnected();
        }

        synchronized void runIfConnected() {
            if (mStarted || !isConnected(mManager)) {
                return;
            }
            mStarted = true;
            mManager.unregisterNetworkCallback(this);
            mExecutor.execute(() -> run(mRequest, mRunAttemptCount));
        }
    }
}
