package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;

import java.util.List;

/**
 * Activation, deactivation and challenge each have their own policy, set separately.
 * enableTwoFactorAuthentication uses the activation policy and disableTwoFactorAuthentication uses
 * the deactivation policy. Only the challenge policy can be read back, through getChallengePolicy.
 * Enabling reports backup tokens through RaveActivationListener, while disabling reports only
 * completion through RaveCompletionListener.
 */
public interface RaveTwoFactorAuthenticationManager {
	
	/**
	 * Sets the {@link RaveTwoFactorAuthenticationPolicy} that will be used
	 * for activation requests
	 * 
	 * @param policy The {@link RaveTwoFactorAuthenticationPolicy} to be used
	 */
	void setActivationPolicy(RaveTwoFactorAuthenticationPolicy policy);
	
	/**
	 * Sets the {@link RaveTwoFactorAuthenticationPolicy} that will be used
	 * for deactivation requests
	 * 
	 * @param policy The {@link RaveTwoFactorAuthenticationPolicy} to be used
	 */
	void setDeactivationPolicy(RaveTwoFactorAuthenticationPolicy policy);
	
	/**
	 * Sets the {@link RaveTwoFactorAuthenticationPolicy} that will be used
	 * for verification requests
	 * 
	 * @param policy The {@link RaveTwoFactorAuthenticationPolicy} to be used
	 */
	void setChallengePolicy(RaveTwoFactorAuthenticationPolicy policy);
	
	/**
	 * Sets the {@link RaveTwoFactorAuthenticationURLHandler} that will handle
	 * incoming verification URLs
	 * 
	 * @param handler The {@link RaveTwoFactorAuthenticationURLHandler} to use
	 */
	void setUrlHandler(RaveTwoFactorAuthenticationURLHandler handler);
	
	/**
	 * Enables two-factor authentication for the current user account, using
	 * the {@link RaveTwoFactorAuthenticationPolicy} set using the
	 * {@link #setActivationPolicy(RaveTwoFactorAuthenticationPolicy)} method
	 * 
	 * @param listener The {@link RaveActivationListener} to be notified of
	 * success or failure
	 */
	void enableTwoFactorAuthentication(RaveActivationListener listener);
	
	/**
	 * Disables two-factor authentication for the current user account, using
	 * the {@link RaveTwoFactorAuthenticationPolicy} set using the
	 * {@link #setDeactivationPolicy(RaveTwoFactorAuthenticationPolicy)}
	 * method
	 * 
	 * @param listener The {@link RaveCompletionListener} to be notified of
	 * success or failure
	 */
	void disableTwoFactorAuthentication(RaveCompletionListener listener);
	
	/**
	 * The interface Rave clients must implement to be notified of the results
	 * for enabling two-factor authentication for the current user account
	 *
	 */
	public static interface RaveActivationListener {
	
		/**
		 * The callback that will be made when the activation process is
		 * complete
		 * 
		 * @param tokens The backup tokens that can be used for backup
		 * verification
		 * @param exception The {@link RaveException} that occurred during the
		 * activation process, if any
		 */
		void onComplete(List<String> tokens, RaveException exception);
	}

	/**
	 * Returns the {@link RaveTwoFactorAuthenticationPolicy} that is currently
	 * being used for challenges
	 * 
	 * @return The {@link RaveTwoFactorAuthenticationPolicy} that is currently
	 * being used for challenges
	 */
	RaveTwoFactorAuthenticationPolicy getChallengePolicy();
}
