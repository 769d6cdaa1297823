package co.midalor.sdk.internal.net;

/**
 * The kinds of backend an action can be sent to. An action names its kind in the SERVER_TYPE
 * extra; without one it goes to RAVE.
 */
public enum ServerType {
	RAVE
}
