package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;

/**
 * What MidaLor asks of every manager behind its public fields while it initializes: take the
 * application context, and get ready once the SDK is up.
 */
public interface RaveCoreManager {

    void setContext(Context context);

    /**
     * The listener is told when the manager is ready.
     */
    void onRaveInit(RaveCompletionListener completionListener);
}
