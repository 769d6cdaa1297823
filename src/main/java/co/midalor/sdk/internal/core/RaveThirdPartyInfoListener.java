package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveAuthenticationManager;

/**
 * Receives the outcome of RaveAuthenticationManager.fetchThirdPartyInfo: whether the third-party
 * account is connected and its user id.
 */
public interface RaveThirdPartyInfoListener extends RaveAuthenticationManager.RaveConnectStateListener {
}
