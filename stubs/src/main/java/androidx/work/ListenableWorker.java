// Stand-in for AndroidX WorkManager (an AAR-only library): the base of a worker and the result of its run.
package androidx.work;

import android.content.Context;

public abstract class ListenableWorker {

    private final Context mAppContext;
    private final WorkerParameters mWorkerParams;

    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
        mAppContext = appContext;
        mWorkerParams = workerParams;
    }

    public final Context getApplicationContext() {
        return mAppContext;
    }

    public final Data getInputData() {
        return mWorkerParams.getInputData();
    }

    public final int getRunAttemptCount() {
        return mWorkerParams.getRunAttemptCount();
    }

    /**
     * Runs the work on the calling (background) thread and returns its outcome.
     */
    abstract Result startWorkSync();

    /**
     * The outcome of a run: done, failed for good, or to be run again after the request's
     * backoff.
     */
    public abstract static class Result {

        Result() {
        }

        public static Result success() {
            return new Success();
        }

        public static Result failure() {
            return new Failure();
        }

        public static Result retry() {
            return new Retry();
        }

        static final class Success extends Result {
            @Override
            public String toString() {
                return "Success";
            }
        }

        static final class Failure extends Result {
            @Override
            public String toString() {
                return "Failure";
            }
        }

        static final class Retry extends Result {
            @Override
            public String toString() {
                return "Retry";
            }
        }
    }
}
