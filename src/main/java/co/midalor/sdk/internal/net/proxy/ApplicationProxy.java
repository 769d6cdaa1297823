package co.midalor.sdk.internal.net.proxy;

import co.midalor.sdk.internal.dao.Application;
import co.midalor.sdk.internal.dao.Resources;

/**
 * An Application read from a server reply. It keeps its resources in a plain field, so they can
 * be set and read before the application is attached to a DAO session (the DAO entity loads them
 * through its session). Storing it writes the resources row and links it by resId.
 */
public class ApplicationProxy extends Application {

	private Resources mResources;

	public ApplicationProxy() {
		super();
	}

	public Resources getResources() {
		return mResources;
	}

	public void setResources(Resources resources) {
		mResources = resources;
	}
}
