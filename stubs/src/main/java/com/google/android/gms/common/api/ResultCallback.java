// Stand-in for Google Play services: the callback of a pending result.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {

	void onResult(R result);
}
