// Stand-in for Google Play services: the API client, which connects as the account the run set up.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.GoogleStandIn;
import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Connecting answers on the main looper: with an account set on GoogleStandIn the client is
 * connected and the connection callbacks run, otherwise the failure listener gets SIGN_IN_REQUIRED
 * (with no resolution).
 */
public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
	private final OnConnectionFailedListener failedListener;
	private boolean connected;

	private GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		if (callbacks != null) {
			connectionCallbacks.add(callbacks);
		}
		this.failedListener = failedListener;
	}

	public void connect() {
		GoogleStandIn.post(() -> {
			if (GoogleStandIn.hasAccount()) {
				List<ConnectionCallbacks> callbacks;
				synchronized (this) {
					connected = true;
					callbacks = new ArrayList<>(connectionCallbacks);
				}
				for (ConnectionCallbacks c : callbacks) {
					c.onConnected(null);
				}
			} else if (failedListener != null) {
				failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
			}
		});
	}

	public synchronized void disconnect() {
		connected = false;
	}

	public synchronized boolean isConnected() {
		return connected;
	}

	public synchronized void registerConnectionCallbacks(ConnectionCallbacks callbacks) {
		if (!connectionCallbacks.contains(callbacks)) {
			connectionCallbacks.add(callbacks);
		}
	}

	public synchronized void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
		connectionCallbacks.remove(callbacks);
	}

	public static final class Builder {

		private final ConnectionCallbacks callbacks;
		private final OnConnectionFailedListener failedListener;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			this.callbacks = callbacks;
			this.failedListener = failedListener;
		}

		/**
		 * The stand-in grants every scope to the account, so scopes are not kept.
		 */
		public Builder addScope(Scope scope) {
			return this;
		}

		/**
		 * The stand-in serves every API, so APIs are not kept.
		 */
		public Builder addApi(Api api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(callbacks, failedListener);
		}
	}
}
