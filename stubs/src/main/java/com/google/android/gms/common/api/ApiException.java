// Stand-in for Google Play services: the failure of an API call, carrying its status.
package com.google.android.gms.common.api;

public class ApiException extends Exception {

	public ApiException(Status status) {
		super(status.toString());
	}
}
