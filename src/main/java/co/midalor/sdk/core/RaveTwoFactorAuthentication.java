package co.midalor.sdk.core;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCompletionListener;

/**
 * Facade over MidaLor.twoFactorAuthenticationManager. Each call reads that field at call time and
 * passes its arguments on unchanged.
 */
public class RaveTwoFactorAuthentication {

    /**
     * Receives the code the user entered for a two-factor challenge.
     */
    public static interface RaveTwoFactorChallengeListener {

        void onComplete(String accessControlCode);
    }

    public static void enableTwoFactorAuthentication(RaveTwoFactorAuthenticationManager.RaveActivationListener listener) {
        MidaLor.twoFactorAuthenticationManager.enableTwoFactorAuthentication(listener);
    }

    public static void disableTwoFactorAuthentication(RaveCompletionListener listener) {
        MidaLor.twoFactorAuthenticationManager.disableTwoFactorAuthentication(listener);
    }

    /**
     * The policy asked for a code when the server demands one for a sign-in or a profile change.
     */
    public static RaveTwoFactorAuthenticationPolicy getChallengePolicy() {
        return MidaLor.twoFactorAuthenticationManager.getChallengePolicy();
    }
}
