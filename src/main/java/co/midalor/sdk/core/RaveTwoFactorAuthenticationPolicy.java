package co.midalor.sdk.core;

/**
 * Supplied by the game to ask the user for a two-factor code. The policy shows its challenge and
 * hands the code the user entered to the listener.
 */
public interface RaveTwoFactorAuthenticationPolicy {

    void onPresentChallenge(RaveTwoFactorAuthentication.RaveTwoFactorChallengeListener listener);
}
