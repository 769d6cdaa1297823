package co.midalor.sdk.internal.net;

import java.io.IOException;

/**
 * Thrown before a request is sent when the device has no usable network, so the call fails at
 * once and is reported as a no-network error.
 */
public class NoConnectivityError extends IOException {
	private static final long serialVersionUID = -6251346870231857340L;

	public NoConnectivityError() {
		super("No network connectivity");
	}
}
