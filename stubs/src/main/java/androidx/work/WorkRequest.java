// Stand-in for AndroidX WorkManager (an AAR-only library): a unit of work to run once, with its input, constraints and backoff.
package androidx.work;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public abstract class WorkRequest {

    /** Wait before the first retry when a request sets no backoff of its own. */
    public static final long DEFAULT_BACKOFF_DELAY_MILLIS = 30000L;

    private final UUID mId;
    private final Class<? extends ListenableWorker> mWorkerClass;
    private final Data mInputData;
    private final Constraints mConstraints;
    private final BackoffPolicy mBackoffPolicy;
    private final long mBackoffDelayMillis;

    WorkRequest(Builder<?, ?> builder) {
        mId = UUID.randomUUID();
        mWorkerClass = builder.mWorkerClass;
        mInputData = builder.mInputData;
        mConstraints = builder.mConstraints;
        mBackoffPolicy = builder.mBackoffPolicy;
        mBackoffDelayMillis = builder.mBackoffDelayMillis;
    }

    public UUID getId() {
        return mId;
    }

    Class<? extends ListenableWorker> getWorkerClass() {
        return mWorkerClass;
    }

    Data getInputData() {
        return mInputData;
    }

    Constraints getConstraints() {
        return mConstraints;
    }

    /**
     * @param runAttemptCount the number of runs made so far (1 after the first)
     * @return milliseconds to wait before the next run
     */
    long getBackoffDelayMillis(int runAttemptCount) {
        if (mBackoffPolicy == BackoffPolicy.LINEAR) {
            return mBackoffDelayMillis * runAttemptCount;
        }
        return mBackoffDelayMillis << Math.min(Math.max(runAttemptCount - 1, 0), 20);
    }

    public abstract static class Builder<B extends Builder<?, ?>, W extends WorkRequest> {
        final Class<? extends ListenableWorker> mWorkerClass;
        Data mInputData = Data.EMPTY;
        Constraints mConstraints = new Constraints.Builder().build();
        BackoffPolicy mBackoffPolicy = BackoffPolicy.EXPONENTIAL;
        long mBackoffDelayMillis = DEFAULT_BACKOFF_DELAY_MILLIS;

        Builder(Class<? extends ListenableWorker> workerClass) {
            mWorkerClass = workerClass;
        }

        abstract B getThis();

        abstract W buildInternal();

        public final B setInputData(Data inputData) {
            mInputData = inputData;
            return getThis();
        }

        public final B setConstraints(Constraints constraints) {
            mConstraints = constraints;
            return getThis();
        }

        public final B setBackoffCriteria(BackoffPolicy backoffPolicy, long backoffDelay, TimeUnit timeUnit) {
            mBackoffPolicy = backoffPolicy;
            mBackoffDelayMillis = timeUnit.toMillis(backoffDelay);
            return getThis();
        }

        public final W build() {
            return buildInternal();
        }
    }
}
