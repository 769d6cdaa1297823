/*
 * Creates and holds one instance of each API controller class and acts as the action source those
 * controllers call back into. Each controller is built through its (Handler, IActionController)
 * constructor, with a Handler bound to one shared background thread, so its results arrive on that
 * thread. Controllers draw action ids from a shared counter and pass their intents to sendAction,
 * which forwards them to the service manager. This object is also returned as every controller's
 * result receiver.
 */
package co.midalor.sdk.internal.net.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import co.midalor.sdk.internal.net.GGServiceManager;
import co.midalor.sdk.internal.net.GGStartActionServiceException;
import co.midalor.sdk.internal.net.action.IActionController;
import co.midalor.util.logger.RaveLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ManagersController implements AbsApiController.Receiver, IActionController {

	private static final String TAG = ManagersController.class.getSimpleName();

	/**
	 * The service manager handling all action requests
	 */
	private final GGServiceManager mServiceManager;

	private final Map<Class<? extends IApiController>, IApiController> mManagersMap;
	/**
	 * Started in the constructor; its looper backs the Handler given to every registered
	 * controller, so their result callbacks run on this thread rather than the caller's.
	 */
	private final HandlerThread mResponseHandlerThread = new HandlerThread("ResponseHandlerThread");
	/**
	 * Ids start at 1 because incrementAndGet is applied to 0, so they stay clear of
	 * DEFAULT_ACTION_ID (-1) and ACTION_ALREADY_QUEUED (-2) until the int wraps around.
	 */
	private final AtomicInteger mActionCounter = new AtomicInteger();

	public ManagersController(Context ctx) {
		this.mManagersMap = new HashMap<Class<? extends IApiController>, IApiController>();

		this.mServiceManager = GGServiceManager.getInstance();
		this.mServiceManager.initialize(ctx);

		mResponseHandlerThread.start();
	}

	public GGServiceManager getServiceManager() {
		return this.mServiceManager;
	}

	public void addToRegistry(Class<? extends AbsApiController<?>> controllerClass)
			throws NoSuchMethodException, IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException, Exception {

		if (controllerClass == null) {
			return;
		}
		// Registering the same class a second time throws instead of replacing the instance that
		// is already in use.
		if (this.mManagersMap.containsKey(controllerClass)) {
			throw new Exception("Controller already registered");
		}

		// The class must declare a constructor taking exactly (Handler, IActionController), or
		// NoSuchMethodException propagates; setAccessible lets a non-public constructor be used.
		Constructor<? extends IApiController> controllerConstructor = controllerClass
				.getDeclaredConstructor(new Class<?>[]{Handler.class, IActionController.class});

		controllerConstructor.setAccessible(true);

		Object controllerInstance = null;
		if (controllerConstructor != null) {
			controllerInstance = controllerConstructor.newInstance(new Handler(mResponseHandlerThread.getLooper()), this);
		}

		this.mManagersMap.put(controllerClass, (IApiController) controllerInstance);

	}

	/**
	 * Unchecked cast; returns null for an unregistered class, and the key must be the exact class
	 * passed to addToRegistry, not an interface or superclass.
	 */
	public <T> T getController(Class<T> key) {
		return (T) this.mManagersMap.get(key);
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
	}

	@Override
	public int getActionId() {
		return this.mActionCounter.incrementAndGet();
	}

	@Override
	public AbsApiController.Receiver getReceiver() {
		return this;
	}

	@Override
	public void sendAction(int actionId, Intent intent, long delay) {
		if (this.mServiceManager != null) {
			try {
				// Start failures are only logged, so the controller that sent the action still
				// returns its action id to its caller.
				this.mServiceManager.startAction(actionId, intent, delay);
			} catch (GGStartActionServiceException ex) {
				RaveLog.e(TAG, null, ex);
			}
		} else {
			RaveLog.e(TAG, "Service manager is null - Cannot start actions");
		}
	}

}
