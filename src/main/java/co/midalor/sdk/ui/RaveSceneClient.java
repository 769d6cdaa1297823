/*
 * Keeps local skin resources in step with a scene server named by the SceneServerHost setting,
 * through a small state machine of connect, poll and download states. start() marks the client
 * running and enters ConnectState, whose /version reply starts polling. PollingState fetches
 * /all-resources, compares each MD5 with fileHashes or the local file's hash, and hands changed
 * paths to DownloadState, which fetches them one at a time and then returns to polling. Each next
 * request is issued from the previous response callback, while a background thread only calls the
 * current state's idle() in a loop. stop() clears running and cancels calls, which ends the chain.
 */
package co.midalor.sdk.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.Constants;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.sdk.internal.net.NoConnectivityError;
import co.midalor.util.logger.RaveLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaveSceneClient {

    private static final String TAG = "RaveSceneClient";

    /**
     * start() runs once when a state is entered through setState. idle() is called over and over
     * by the polling thread while it holds the state object's monitor.
     */
    interface State {
        void start();
        void idle();
    }

    /**
     * Gets either a parsed body with a null error, or a null body with the error.
     */
    public interface RaveServerJSONResponseHandler {
        void onResponse(JSONObject responseBody, RaveException error);
    }

    /**
     * Gets null when the transfer failed or the status was not successful.
     */
    public interface BinaryResponseHandler {
        void onResponse(byte[] jsonBytes);
    }

    private static final String CONTENT_TYPE_JSON = "application/json";
    private static final int DEFAULT_SERVER_PORT = 5000;

    private static final String CLIENT_VERSION = "1.0";

    /**
     * In milliseconds: the sleep between polls and the wait for an old polling thread to end.
     */
    private static final int POLL_DELAY = 250;

    private Context context;
    /**
     * Maps each server-relative path to its last known MD5. Entries made by hashing a local file
     * are upper case, and entries taken from the server are stored as sent.
     */
    private HashMap<String, String> fileHashes;

    private OkHttpClient mClient;

    private boolean enabled;
    /**
     * Volatile because the polling thread and the OkHttp callback threads read it.
     */
    private volatile boolean running = false;
    private String host;
    private int port;

    private Thread pollingThread;
    private volatile boolean killPollThread;

    private State currentState;

    private ConnectState connectState;
    private PollingState pollState;
    private DownloadState downloadState;

    /**
     * When no host is set, the state objects stay null and start() never calls connect().
     */
    public RaveSceneClient(Context context) {
        this.context = context;
        String serverHostAndPort = RaveSettings.get(RaveSettings.General.SceneServerHost);
        if (serverHostAndPort == null) {
            host = null;
        } else {
            // A URL such as "http://host:5000", as the setting's validator asks for, with 5000 as
            // the default port.
            Uri uri = Uri.parse(serverHostAndPort);
            host = uri.getHost();
            port = uri.getPort() != -1 ? uri.getPort() : DEFAULT_SERVER_PORT;
        }

        // A value that parses without a host also leaves the client disabled.
        enabled = host != null;

        fileHashes = new HashMap<>();
        if (enabled) {
            currentState = new IdleState();
            connectState = new ConnectState();
            pollState = new PollingState();
            downloadState = new DownloadState();
        }
    }

    /**
     * A null state is stored without being started.
     */
    public void setState(State nextState) {
        currentState = nextState;

        if (currentState != null) {
            currentState.start();
        }
    }

    class IdleState implements State {
        public void start() {}
        public void idle() {}
    }

    class ConnectState implements State, RaveServerJSONResponseHandler {
        Request connectRequest;

        public void start() {
            // Headers, including any session id, are rebuilt each time the state starts.
            connectRequest = createRequest("/version");
            queueRequest(connectRequest, this);
        }

        public void idle() {

        }

        /**
         * An error reply only returns here with a null body, so nothing follows. connect() must be
         * called again to retry.
         */
        public void onResponse(JSONObject jsonBody, RaveException error) {
            if (jsonBody != null) {
                jsonBody.optString("scene-server-version");
                startResourcePolling();
            }
        }
    }

    class PollingState implements State, RaveServerJSONResponseHandler {
        Request request;

        /**
         * Once stopped, no request is queued, and the poll-response chain ends here.
         */
        public void start() {
            if (! running) {
                return;
            }
            request = createRequest("/all-resources");
            queueRequest(request, this);
        }

        /**
         * Each call sleeps, so the polling thread's loop wakes about every 250 ms instead of
         * spinning.
         */
        public void idle() {
            if (running && !killPollThread) {
                try {
                    Thread.sleep(POLL_DELAY);
                } catch (InterruptedException e) {
                    RaveLog.e(TAG, "Error", e);
                }
            }
        }

        public void onResponse(JSONObject jsonBody, RaveException error) {
            if (jsonBody != null) {
                JSONArray resources = jsonBody.optJSONArray("resources");
                if (resources == null) {
                    RaveLog.w(TAG, "No resources");
                    return;
                }

                ArrayList<String> changedFiles = new ArrayList<>(resources.length());
                for (int i = 0; i < resources.length(); i++) {
                    JSONObject resourceJson = resources.optJSONObject(i);
                    // The path is relative to the skin's resources directory, as
                    // getCompleteFilename builds it.
                    String filePath = resourceJson.optString("file_path");
                    resourceJson.optLong("last_modified");
                    resourceJson.optLong("file_size");
                    String md5Hash = resourceJson.optString("md5_hash");

                    // Paths that resolve outside the resources directory, such as ones with "..",
                    // are never hashed or downloaded.
                    if (! isInResourcesDirectory(getCompleteFilename(filePath))) {
                        RaveLog.w(TAG, "Skipping resource outside resources directory: " + filePath);
                        continue;
                    }

                    String oldMd5 = fileHashes.get(filePath);

                    // no cached hash yet: hash the local copy if it exists
                    if (oldMd5 == null) {
                        String completePathName = getCompleteFilename(filePath);
                        File file = new File(completePathName);
                        if (file.exists()) {
                            oldMd5 = getMd5OfFile(completePathName);
                            if (oldMd5 != null) {
                                fileHashes.put(filePath, oldMd5);
                            }
                        }
                    }

                    // The check ignores case because local hashes are upper case. A missing local
                    // file leaves oldMd5 null, so it always counts as changed. The new hash is
                    // stored before the download, so the next poll sees it as current.
                    if (! md5Hash.equalsIgnoreCase(oldMd5)) {
                        fileHashes.put(filePath, md5Hash);
                        changedFiles.add(filePath);
                    }
                }

                // With no changes, start() queues the next poll at once from this callback thread.
                if (changedFiles.size() > 0) {
                    downloadState.changedFiles = changedFiles;
                    setState(downloadState);
                } else {
                    start();
                }
            } else {
                // A failed poll is retried after the poll delay.
                try {
                    Thread.sleep(POLL_DELAY);
                } catch (InterruptedException e) {
                    RaveLog.e(TAG, "Error", e);
                }
                start();
            }
        }
    }

    class DownloadState implements State, BinaryResponseHandler {
        public ArrayList<String> changedFiles;

        public void start() {
            downloadResource();
        }

        /**
         * Always fetches the head of changedFiles. URLEncoder encodes the whole path, so "img/a
         * b.png" is sent as "img%2Fa+b.png".
         */
        public void downloadResource() {
            try {
                String filePath = changedFiles.get(0);
                Request request = createRequest("/resource-content?filepath=" + URLEncoder.encode(filePath, "UTF-8"));
                queueRequest(request, this);
            } catch (UnsupportedEncodingException e) {
                RaveLog.e(TAG,  "Error", e);
            }
        }

        public void idle() {

        }

        public void onResponse(byte[] fileContent) {

            String filePath = changedFiles.get(0);
            // The path is checked again before writing, using the same rule as the poll.
            if (fileContent != null && ! isInResourcesDirectory(getCompleteFilename(filePath))) {
                RaveLog.e(TAG, "Skipping resource outside resources directory: " + filePath);
            } else if (fileContent != null) {
                String completeFileName = getCompleteFilename(filePath);

                File file = new File(completeFileName);
                File folder = file.getParentFile();
                // Missing parent folders are created so nested paths such as "img/ui/a.png" can be
                // written.
                if (! folder.exists()) {
                    folder.mkdirs();
                }

                try (FileOutputStream fos = new FileOutputStream(completeFileName)) {
                    fos.write(fileContent);
                } catch (Exception e) {
                    RaveLog.e(TAG, "Error", e);
                }

            } else {
                RaveLog.e(TAG, "No content for " + filePath);
            }

            // The head is dropped whether or not the write worked, so each changed file gets one
            // attempt per change.
            changedFiles.remove(0);
            if (changedFiles.isEmpty()) {
                // After the last file, cached resources are reset and scene views are told on the
                // UI thread. Then polling resumes.
                MidaLor.getManager().getCurrentActivity().runOnUiThread(
                        () -> {
                            RaveAssetsContext.getInstance().resetCachedResources();
                            MidaLor.getManager().getSceneViewManager().onResourcesChanged();
                        }
                );

                setState(pollState);
            } else {
                downloadResource();
            }
        }

    }

    /**
     * The OkHttp client is kept across stop and start, so a restart reuses it.
     */
    public void start() {
        synchronized (this) {
            running = true;
        }

        if (enabled) {
            if (mClient == null) {
                mClient = new OkHttpClient();
            }

            connect();
        }
    }

    /**
     * cancelAll cancels queued and running calls, and their onFailure callbacks see isCanceled()
     * and return early.
     */
    public void stop() {
        synchronized (this) {
            running = false;
        }
        if (mClient != null) {
            mClient.dispatcher().cancelAll();
        }
    }

    public void connect() {
        setState(connectState);
    }

    /**
     * Synchronized so that two /version replies cannot start two polling threads. An earlier
     * thread is told to stop and is waited on for up to 250 ms.
     */
    public synchronized void startResourcePolling() {
        if (pollingThread != null) {
            killPollThread = true;
            try {
                pollingThread.join(POLL_DELAY);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            killPollThread = false;
            pollingThread = null;
        }

        setState(pollState);

        pollingThread = new Thread(
                () -> {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    while (running && ! killPollThread) {
                        // The lock is taken on whichever object is current at that moment, since
                        // setState replaces the reference.
                        synchronized (currentState) {
                            currentState.idle();
                        }
                    }
                }
        );

        pollingThread.start();
    }

    static byte[] buffer = new byte[1024];
    /**
     * Reads the file in 1024-byte chunks into the digest, then turns each byte into two hex
     * digits. For example, byte 0x0a becomes 10 + 256 = 266, or "10a", and substring(1) leaves
     * "0a". The result is upper-cased. Errors are caught and logged.
     */
    public static String getMd5OfFile(String filePath)
    {
        String returnVal = "";
        try
        {
            MessageDigest md5Hash    = MessageDigest.getInstance("MD5");
            int             numRead = 0;
            try (InputStream input = new FileInputStream(filePath))
            {
                while (numRead != -1)
                {
                    numRead = input.read(buffer);
                    if (numRead > 0)
                    {
                        md5Hash.update(buffer, 0, numRead);
                    }
                }
            }

            byte [] md5Bytes = md5Hash.digest();
            StringBuilder returnValBuilder = new StringBuilder();
            for (byte md5Byte : md5Bytes) {
                returnValBuilder.append(Integer.toString((md5Byte & 0xff) + 0x100, 16).substring(1));
            }

            returnVal = returnValBuilder.toString();
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
        return returnVal.toUpperCase(Locale.getDefault());
    }

    /**
     * "img/a.png" and "/img/a.png" both become "<skin dir>/resources/img/a.png", because a
     * separator is added only when the path lacks a leading one.
     */
    private String getCompleteFilename(String filePath) {
        String result;
        String separator = "";
        if (! filePath.startsWith(File.separator)) {
            separator = File.separator;
        }

        result = Constants.getSkinDefaultDirectoryPath(context) + "/resources" + separator + filePath;
        return result;
    }

    /**
     * Canonical paths resolve ".." and links before the prefix test. The trailing separator
     * rejects the base itself and siblings such as "resources2". An IOException counts as outside.
     */
    private boolean isInResourcesDirectory(String completeFileName) {
        try {
            String base = new File(Constants.getSkinDefaultDirectoryPath(context) + "/resources").getCanonicalPath();
            String target = new File(completeFileName).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Requests always use plain http with the parsed host and port.
     */
    private String buildFullURL(String url) {
        return "http://" + host + ":" + port + url;
    }

    /**
     * A call cancelled by stop() reports nothing. Timeouts, connect failures and
     * NoConnectivityError become RaveNoNetworkException, and any other IOException is wrapped in
     * RaveException.
     */
    public synchronized void queueRequest(Request request, RaveServerJSONResponseHandler responseHandler) {
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                RaveLog.e(TAG, "Error sending request: " + e);
                if (call.isCanceled()) {
                    return;
                }
                if (responseHandler != null) {
                    if (e instanceof SocketTimeoutException || e instanceof NoConnectivityError || e instanceof ConnectException) {
                        responseHandler.onResponse(null, new RaveNoNetworkException("RSNoInternetConnectionErrorStr"));
                    } else {
                        responseHandler.onResponse(null, new RaveException(e));
                    }
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    // The body is parsed whatever the HTTP status, so only unparsable text is
                    // reported as an error.
                    JSONObject responseJson = new JSONObject(response.body().string());
                    responseHandler.onResponse(responseJson, null);
                } catch (JSONException e) {
                    responseHandler.onResponse(null, new RaveException(e));
                }
            }
        });
    }

    public synchronized void queueRequest(Request request, BinaryResponseHandler responseHandler) {
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A failed transfer reports null content. DownloadState logs it and moves on to
                // the next file. Files a stop cancelled are fetched again once polling resumes.
                if (call.isCanceled()) {
                    for (String filePath : downloadState.changedFiles) {
                        fileHashes.remove(filePath);
                    }
                    return;
                }
                responseHandler.onResponse(null);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Non-success replies are closed here, because their body is never read, and are
                // passed on as null content.
                if (! response.isSuccessful()) {
                    response.close();
                    responseHandler.onResponse(null);
                    return;
                }
                responseHandler.onResponse(response.body().bytes());
            }
        });
    }

    /**
     * Builds a GET to the scene server. The cast means the authentication manager must be a
     * RaveCoreAuthentication, or a ClassCastException is thrown.
     */
    public Request createRequest(String servicePath) {
        Headers.Builder headers = new Headers.Builder().add("Content-type", "application/json")
                .add("Accept-Language", Locale.getDefault().toString())
                .add("User-Agent", "MidaLor SDK Client/4.4.0")

                // custom headers
                .add("scene-client-version", CLIENT_VERSION);

        // Sid and Use-Token needed if we have a sid
        String sID = ((RaveCoreAuthentication) MidaLor.authenticationManager).getSessionID();
        // Sid and Use-Token are sent only when a non-empty session id exists.
        if (! TextUtils.isEmpty(sID)) {
            headers = headers.add("Sid", sID).add("Use-Token", "True");
        }

        return new Request.Builder().get().headers(headers.build()).url(buildFullURL(servicePath)).build();
    }
}
