package co.midalor.sdk.internal;

import android.content.Context;

import co.midalor.sdk.internal.dao.DaoSession;
import co.midalor.sdk.internal.net.controllers.ManagersController;

/**
 * Holds what one SDK session shares between its managers: the application context, the database
 * session, the registered API controllers and the application configuration last loaded.
 * RaveSystemManager builds a new one on every init.
 */
public class RaveSessionMediator {

	private Context mContext;
	private DaoSession mDaoSession;
	private ManagersController mManagersController;
	private RaveApplicationConfiguration mApplicationConfig;

	public Context getContext() {
		return mContext;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public DaoSession getDaoSession() {
		return mDaoSession;
	}

	public void setDaoSession(DaoSession daoSession) {
		mDaoSession = daoSession;
	}

	public ManagersController getManagerController() {
		return mManagersController;
	}

	public void setManagersController(ManagersController managersController) {
		mManagersController = managersController;
	}

	/**
	 * @return the controller registered for the class, or null when none is registered yet
	 */
	public <T> T getApiController(Class<T> controllerClass) {
		if (mManagersController == null) {
			return null;
		}
		return mManagersController.getController(controllerClass);
	}

	/**
	 * Null until RaveConfigManager stores a configuration for this session.
	 */
	public RaveApplicationConfiguration getApplicationConfig() {
		return mApplicationConfig;
	}

	public void setApplicationConfig(RaveApplicationConfiguration applicationConfig) {
		mApplicationConfig = applicationConfig;
	}
}
