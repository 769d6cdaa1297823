// Stand-in for Google Play services: a result handed to its callback on the main looper.
package com.google.android.gms.common.api;

import com.google.android.gms.GoogleStandIn;

public final class PendingResult<R> {

	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public void setResultCallback(ResultCallback<R> callback) {
		GoogleStandIn.post(() -> callback.onResult(result));
	}
}
