package co.midalor.sdk.internal.cache;

import co.midalor.sdk.internal.RaveSessionMediator;
import co.midalor.sdk.internal.dao.Application;
import co.midalor.sdk.internal.dao.ApplicationDao;
import co.midalor.sdk.internal.dao.Resources;
import co.midalor.sdk.internal.dao.ResourcesDao;

import java.util.List;

/**
 * Local cache for data that is not tied to the signed-in user, such as the applications the
 * server recommends, reached through the DAO session of the mediator.
 */
public class RaveCommonCache {

	private RaveSessionMediator mMediator;

	public RaveCommonCache(RaveSessionMediator mediator) {
		mMediator = mediator;
	}

	/**
	 * Stores each application with its resources, replacing rows with the same key.
	 */
	public void saveApps(List<? extends Application> apps) {
		ResourcesDao resDao = mMediator.getDaoSession().getResourcesDao();
		ApplicationDao appDao = mMediator.getDaoSession().getApplicationDao();
		for (Application app : apps) {
			Resources res = app.getResources();
			// The resources row is written first because the application stores its id in resId.
			if (res != null) {
				app.setResId(resDao.insertOrReplace(res));
			}
			appDao.insertOrReplace(app);
		}
	}
}
