package co.midalor.sdk;

/**
 * Told the current user's volatile Rave id once the SDK has one.
 */
public interface RaveVolatileRaveIdListener {
	void onVolatileRaveIdAvailable(String volatileRaveId);
}
