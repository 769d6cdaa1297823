// Stand-in for AndroidX WorkManager (an AAR-only library): how the wait before a retry grows.
package androidx.work;

public enum BackoffPolicy {
    /** The wait doubles with each retry. */
    EXPONENTIAL,
    /** The wait grows by the backoff delay with each retry. */
    LINEAR
}
