// Stand-in for AndroidX WorkManager (an AAR-only library): the network a work request needs.
package androidx.work;

public enum NetworkType {
    NOT_REQUIRED,
    CONNECTED
}
