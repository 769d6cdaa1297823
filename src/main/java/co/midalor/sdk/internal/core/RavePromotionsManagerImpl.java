package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.core.RavePromotionsManager;

/**
 * Implementation behind MidaLor.promotionsManager; it only holds the context the SDK gives it.
 */
public class RavePromotionsManagerImpl extends RaveCoreSupport implements RavePromotionsManager {

    public RavePromotionsManagerImpl(Context context) {
        super(context);
    }
}
