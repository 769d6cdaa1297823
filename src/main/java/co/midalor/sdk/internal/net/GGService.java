package co.midalor.sdk.internal.net;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.RaveSessionMediator;
import co.midalor.sdk.internal.dao.PendingAction;
import co.midalor.sdk.internal.dao.PendingActionDao;
import co.midalor.sdk.internal.net.action.v2.IPendingAction;
import co.midalor.sdk.internal.net.servers.AbsServer;
import co.midalor.sdk.internal.util.BundleUtils;
import co.midalor.util.logger.RaveLog;

import java.io.Serializable;

/**
 * Implementation of the Service
 * Unless running in UI thread mode, all calls to onStartAction will be carried out on an
 * application level Thread, and not in the main Activity UI Thread
 *
 */
class GGService implements IService {
	private static final String TAG = GGService.class.getSimpleName();
	private Context ctx;
	private RestProcessor rp;
	private volatile Looper mServiceLooper;
	private volatile Handler mServiceHandler;

	/**
	 * Each message carries the request id in what and the Intent in obj. This lets removeMessages
	 * and hasMessages work by request id.
	 */
	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			onHandleIntent(msg.what, (Intent) msg.obj);
		}
	}

	/**
	 * Constructor for the IService
	 * Initializes the Rest Processor and, unless running actions on the UI thread,
	 * starts a background handler thread for processing actions
	 */
	public GGService(Context ctx, boolean runActionsOnUIThread) {
		this.ctx = ctx;
		this.rp = new RestProcessor();

		// In UI-thread mode there is no handler. Actions run on the caller's thread, actions with
		// a delay are dropped, removeScheduledAction does nothing, and isScheduled returns false.
		if (runActionsOnUIThread) {
			RaveLog.d(TAG, "Rave Service using UI Thread (test mode)");
			this.mServiceHandler = null;
		} else {
			HandlerThread thread = new HandlerThread("GGService["+ctx.getPackageName()+"]");
			thread.setDaemon(true);
			thread.start();
			mServiceLooper = thread.getLooper();
			if(mServiceLooper == null) {
				RaveLog.e(TAG, "ServiceLooper thread is null! (network requests won't work.)");
			}
			mServiceHandler = new ServiceHandler(mServiceLooper);
		}

	}

	@Override
	public boolean registerServerByType(ServerType type, AbsServer server) {
		if (rp != null) {
			rp.addServerType(type, server);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Stops the Service
	 * Quits the service looper
	 */
	@Override
	public void onStop() {
		if(mServiceLooper != null)
			mServiceLooper.quit();
	}

	/**
	 * Process the request passed in via the Intent
	 *
	 * @param intent the incoming Intent that contains the request
	 */
	@Override
	public void onStartAction(int requestId, Intent intent, long delay) throws GGStartActionServiceException {
		// ACTION_PARAM is required. A null Intent or a missing extra throws before anything is
		// scheduled, and the extras are logged for diagnosis.
		if (intent == null || !intent.hasExtra("ACTION_PARAM")) {
			String extrasString = "";
			if (intent != null) {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					extrasString = extras.toString();
				}
			}
			RaveLog.d(TAG, "onStartAction:"+extrasString);
			throw new GGStartActionServiceException();
		}
		if (mServiceHandler != null) {
			Message msg = mServiceHandler.obtainMessage();
			msg.obj = intent;
			msg.what = requestId;
			// Actions that share a requestId are also cancelled and checked together.
			mServiceHandler.sendMessageDelayed( msg, delay);
		} else {
			if (delay == 0) {
				onHandleIntent(requestId, intent);
			} else {
				RaveLog.d(TAG, "Not executing delayed action ["+intent+"]");
			}
		}
	}

	public void removeScheduledAction(int requestId) {
		if (mServiceHandler != null) {
			mServiceHandler.removeMessages(requestId);
		}
	}

	public boolean isScheduled(int requestId) {
		if (mServiceHandler != null) {
			return mServiceHandler.hasMessages(requestId);
		}
		return false;
	}


	/**
	 * In offline mode no request is made. The receiver gets back the request extras with
	 * RECEIVER_PARAM removed, and an IPendingAction is stored to be sent later.
	 */
	private void onHandleIntent(int requestId, Intent intent) {
		ResultReceiver rec = intent.getParcelableExtra("RECEIVER_PARAM");
		Bundle response = intent.getExtras();
		if (MidaLor.isOfflineMode()) {
			// no request now: an IPendingAction is stored and sent when the network returns
			response.remove("RECEIVER_PARAM");
			storePendingAction(response);
		} else {
			response = rp.processRequest(response);
		}
		RaveLog.d(TAG, "Thread id:"+Thread.currentThread().getId());
		// With no RECEIVER_PARAM the result is dropped.
		if (rec != null) {
			rec.send(requestId, response);
		}
	}

	/**
	 * Persists only bundles whose ACTION_PARAM is an IPendingAction, marked unsent, so
	 * PendingActionsWorker can replay them later.
	 */
	private static void storePendingAction(Bundle bundle) {
		if (bundle == null) {
			return;
		}

		Serializable extra = bundle.getSerializable("ACTION_PARAM");
		if (!(extra instanceof IPendingAction)) {
			return;
		}

		RaveSessionMediator raveManagerMediator = MidaLor.getManager().getMediator();
		PendingActionDao pendingActionDao = raveManagerMediator.getDaoSession().getPendingActionDao();
		PendingAction pendingAction = new PendingAction();
		pendingAction.setSent(false);
		byte[] actionString = BundleUtils.serializeBundle(bundle);
		pendingAction.setAction(actionString);
		pendingActionDao.insert(pendingAction);
	}
}
