package co.midalor.sdk.internal.net;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.util.logger.RaveLog;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * Sends one stored POST through WorkManager, using the session id taken when the request was
 * built.
 */
public class RavePersistentPostRequestWorker extends Worker {
    private final static String DATA_URL = "url";
    private final static String DATA_BODY = "body";
    private final static String DATA_SID = "sid";
    /**
     * Seconds. Applies separately to read, connect and the whole call.
     */
    private static final int REQUEST_TIMEOUT = 30;

    public static final String TAG = RavePersistentPostRequestWorker.class.getSimpleName();
    private static final int RETRY_LIMIT = 5;

    public RavePersistentPostRequestWorker(Context context, WorkerParameters params) {
        super(context, params);

        Data inputData = params.getInputData();
        url = inputData.getString(DATA_URL);
        body = inputData.getString(DATA_BODY);
        sid = inputData.getString(DATA_SID);
    }

    /**
     * Generates a background worker task for making a persistent POST request.
     * Only starts work when the network is available.
     * Retries using an exponential backoff strategy if it fails
     *
     * @param url - fully formed URL with query parameters
     * @param body - body of request already converted to a String
     * @return - A OneTimeWorkRequest ready to be enqueued to WorkManager
     *
     * @implNote
     * Only Success or Failure results are reported; no return data is passed back.
     */
    public static OneTimeWorkRequest buildRequest(String url, String body) {
        // The session id is taken now and stored in the work data. A later change of session does
        // not affect requests already queued.
        RaveCoreAuthentication authentication = (RaveCoreAuthentication) MidaLor.authenticationManager;
        String sid = authentication.getSessionID();

        Data workData = new Data.Builder()
            .putString(DATA_URL, url)
            .putString(DATA_BODY, body)
            .putString(DATA_SID, sid)
            .build();

        Constraints constraints = new Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build();

        return new OneTimeWorkRequest.Builder(RavePersistentPostRequestWorker.class)
            .setConstraints(constraints)
            .setInputData(workData)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1L, TimeUnit.SECONDS)
            .build();
    }

    @NonNull
    @Override
    public Result doWork() {
        // The run attempt count starts at 0. Runs with counts 0 to 5 are attempted, and the
        // seventh run fails without sending.
        if (getRunAttemptCount()> RETRY_LIMIT) {
            RaveLog.w(TAG, "Persistent request canceled. Worker exceeded " + RETRY_LIMIT + " retry attempts. "
                    + "url = [" + url + "], " + "body = ["+ body + "]");
            return Result.failure();
        }

        try {
            RaveServerGateway rsg = MidaLor.getManager().getServerGateway();
            // A body that is not valid JSON throws. It is retried like any other failure rather
            // than failed at once.
            JSONObject jsonBody = new JSONObject(body);
            Request.Builder request = rsg.createJSONPOSTRequest(url, jsonBody);
            request.header("Sid", sid);

            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new RaveServerGateway.NetworkAvailabilityInterceptor())
                    .readTimeout(REQUEST_TIMEOUT, TimeUnit.SECONDS)
                    .connectTimeout(REQUEST_TIMEOUT, TimeUnit.SECONDS)
                    .callTimeout(REQUEST_TIMEOUT, TimeUnit.SECONDS)
                    .build();

            // The HTTP status is not checked. Any response, including error codes, counts as
            // success, and only exceptions lead to a retry.
            client.newCall(request.build()).execute().close();
            // If we get here, things seemed to work okay
            return Result.success();
        } catch (Exception exception) {
            RaveLog.w(TAG, "Persistent request failed. url = [" + url + "], " + "body = ["+ body + "]", exception);
        }
        return Result.retry();
    }

    final private String url;
    final private String body;
    final private String sid;
}
