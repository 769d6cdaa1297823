// Stand-in for AndroidX WorkManager (an AAR-only library): what a worker is given for one run.
package androidx.work;

import java.util.UUID;

public final class WorkerParameters {

    private final UUID mId;
    private final Data mInputData;
    private final int mRunAttemptCount;

    WorkerParameters(UUID id, Data inputData, int runAttemptCount) {
        mId = id;
        mInputData = inputData;
        mRunAttemptCount = runAttemptCount;
    }

    public UUID getId() {
        return mId;
    }

    public Data getInputData() {
        return mInputData;
    }

    /**
     * @return 0 on the first run, then one more on each retry
     */
    public int getRunAttemptCount() {
        return mRunAttemptCount;
    }
}
