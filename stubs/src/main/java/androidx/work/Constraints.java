// Stand-in for AndroidX WorkManager (an AAR-only library): the conditions a work request states; WorkManager holds work that needs a network until one is connected.
package androidx.work;

public final class Constraints {

    private final NetworkType mRequiredNetworkType;

    private Constraints(Builder builder) {
        mRequiredNetworkType = builder.mRequiredNetworkType;
    }

    public NetworkType getRequiredNetworkType() {
        return mRequiredNetworkType;
    }

    public static final class Builder {
        private NetworkType mRequiredNetworkType = NetworkType.NOT_REQUIRED;

        public Builder setRequiredNetworkType(NetworkType networkType) {
            mRequiredNetworkType = networkType;
            return this;
        }

        public Constraints build() {
            return new Constraints(this);
        }
    }
}
