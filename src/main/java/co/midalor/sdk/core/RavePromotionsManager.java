package co.midalor.sdk.core;

/**
 * Manager behind MidaLor.promotionsManager. It offers no operations of its own in this SDK
 * version; like every manager it is given the application context on initialization.
 */
public interface RavePromotionsManager {
}
