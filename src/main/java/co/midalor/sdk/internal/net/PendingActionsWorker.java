/*
 * Runs as a WorkManager job that replays actions stored while the SDK was offline. doWork loads
 * every PendingAction row not yet marked sent, rebuilds its Bundle into an Intent, passes it to
 * the manager controller and marks the row sent. Once no unsent row remains, the whole table is
 * emptied. GGService writes these rows, with sent set to false, when offline mode is on.
 */
package co.midalor.sdk.internal.net;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.RaveSessionMediator;
import co.midalor.sdk.internal.RaveSystemManager;
import co.midalor.sdk.internal.dao.PendingAction;
import co.midalor.sdk.internal.dao.PendingActionDao;
import co.midalor.sdk.internal.net.controllers.ManagersController;
import co.midalor.sdk.internal.util.BundleUtils;

import java.util.List;

public class PendingActionsWorker extends Worker {
    public PendingActionsWorker(@NonNull final Context context, @NonNull final WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Returning retry instead of failure keeps the job scheduled until the SDK is initialized
        // and online.
        if (!RaveSystemManager.isInitializedInternal() ||  !MidaLor.isNetworkAvailable()) {
            return Result.retry();
        }

        try {
            RaveSessionMediator raveSessionMediator = MidaLor.getManager().getMediator();
            PendingActionDao pendingActionDao = raveSessionMediator.getDaoSession().getPendingActionDao();
            List<PendingAction> pendingActions = getPendingActions(pendingActionDao);
            ManagersController managersController = raveSessionMediator.getManagerController();

            for (PendingAction pendingAction : pendingActions) {
                Bundle bundle = BundleUtils.deserializeBundle(pendingAction.getAction());

                Intent intent = new Intent();
                intent.putExtras(bundle);

                // Sends with request id -1 and DEFAULT_ACTION_TIMEOUT, which is 0, as the third
                // argument.
                managersController.sendAction(-1, intent, DEFAULT_ACTION_TIMEOUT);

                // Each row is marked sent right after its own send call. If a later row throws,
                // the earlier rows stay sent, and only the rest are picked up on the retry.
                pendingAction.setSent(true);
                pendingActionDao.update(pendingAction);
            }

            removeAllIfSent(pendingActionDao);
            return Result.success();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Result.retry();
    }

    private List<PendingAction> getPendingActions(PendingActionDao pendingActionDao) {
        return pendingActionDao.queryBuilder()
                .where(PendingActionDao.Properties.Sent.eq(false))
                .list();
    }

    /**
     * Deletes every row, not just the sent ones, but only after a fresh query finds no unsent row.
     * If an unsent row exists, the sent rows stay until a later run.
     */
    private void removeAllIfSent(PendingActionDao pendingActionDao) {
        synchronized (pendingActionDao) {
            List<PendingAction> pendingActions = getPendingActions(pendingActionDao);
            if (pendingActions.isEmpty()) {
                pendingActionDao.deleteAll();
            }
        }
    }

    private static final int DEFAULT_ACTION_TIMEOUT = 0;
}
