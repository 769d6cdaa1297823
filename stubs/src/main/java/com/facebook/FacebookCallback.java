// Stand-in for the Facebook Android SDK: the outcome callback of logins and share dialogs.
package com.facebook;

public interface FacebookCallback<RESULT> {

	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
