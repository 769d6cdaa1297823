// Stand-in for the Facebook Android SDK: deferred app link data, answered from what the run set up.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

import com.facebook.FacebookStandIn;

public final class AppLinkData {

	public interface CompletionHandler {
		void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
	}

	private final Uri targetUri;

	private AppLinkData(Uri targetUri) {
		this.targetUri = targetUri;
	}

	public Uri getTargetUri() {
		return targetUri;
	}

	/**
	 * Hands the link set with FacebookStandIn.setDeferredAppLinkUri to the handler on the main
	 * looper, once; later fetches get null.
	 */
	public static void fetchDeferredAppLinkData(Context context, String applicationId, CompletionHandler completionHandler) {
		Uri uri = FacebookStandIn.takeDeferredAppLinkUri();
		AppLinkData data = (uri == null) ? null : new AppLinkData(uri);
		FacebookStandIn.post(() -> completionHandler.onDeferredAppLinkDataFetched(data));
	}
}
