// Stand-in for the Facebook Android SDK: the share dialog, which shares as the account the run set up.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookStandIn;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

/**
 * No dialog is shown: with an account set on FacebookStandIn the share succeeds, otherwise it
 * cancels (or fails with the set login error). The callback runs on the main looper.
 */
public class ShareDialog {

	private FacebookCallback<Sharer.Result> callback;

	public ShareDialog(Activity activity) {
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		this.callback = callback;
	}

	public void show(ShareContent content) {
		final FacebookCallback<Sharer.Result> target = callback;
		final boolean shared = FacebookStandIn.hasAccount();
		final FacebookException failure = shared ? null : FacebookStandIn.failure();
		FacebookStandIn.post(() -> {
			if (target == null) {
				return;
			}
			if (shared) {
				target.onSuccess(new Sharer.Result());
			} else if (failure != null) {
				target.onError(failure);
			} else {
				target.onCancel();
			}
		});
	}
}
