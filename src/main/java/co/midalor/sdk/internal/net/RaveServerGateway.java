/*
 * Sends JSON requests to the SDK's REST server asynchronously with OkHttp and turns each reply
 * into a JSONObject or a RaveException for the caller's handler. Callers build a Request.Builder
 * with one of the createJSON*Request methods, then pass it to queueRequest. Those methods add
 * identity, locale, time and session headers and resolve the path against the configured server
 * URL and API version. Replies flow through the enqueue callback, where transport failures, HTTP
 * error codes, server "error" objects and "data" payloads each end in safelyCallback. Session and
 * plugin error codes go through handleLogicalError first. The client, user agent and app id are
 * fixed once in the constructor and shared by all calls.
 */
package co.midalor.sdk.internal.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.work.WorkManager;

import co.midalor.sdk.R;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.sdk.internal.util.Testing;
import co.midalor.util.logger.RaveLog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaveServerGateway {

	private static final String TAG = "RaveServerGateway";
	/**
	 * Filled by buildUserAgent in this order: SDK version, OS release, density, model,
	 * manufacturer, then width and height in pixels; the two %d slots need ints.
	 */
	private static final String USER_AGENT_PATTERN = "MidaLor/%s;Android/%s;Density/%s;Device/%s;Manufacturer/%s;ScreenWidth/%d;ScreenHeight/%d";
	public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

	/**
	 * Gets either parsed data or an error; both arguments are null when the reply's "data" value
	 * is not a JSON object.
	 */
	public interface RaveServerJSONResponseHandler {
		public void onResponse(JSONObject aResponse, RaveException aServerError);
	}

	public static class NetworkAvailabilityInterceptor implements Interceptor {
		@Override
		public okhttp3.Response intercept(Chain chain) throws IOException {
			// Added as an application interceptor, so this check runs before any connection is
			// tried; the thrown error reaches onFailure, which reports it as a no-network
			// exception.
			if (!MidaLor.isNetworkAvailable()) {
				throw new NoConnectivityError();
			} else {
				return chain.proceed(chain.request());
			}
		}
	}

	/**
	 * Makes the client trust only the single certificate read from the stream, in place of the
	 * platform's default roots. Any failure is logged and leaves the builder with OkHttp's default
	 * trust. The stream is closed by the try-with-resources.
	 */
	private static void setupSSLTrust(OkHttpClient.Builder aOkHttpClientBuilder, InputStream aCertificateInputStream) {
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");

			try (InputStream caInput = new BufferedInputStream(aCertificateInputStream)) {
				Certificate ca = cf.generateCertificate(caInput);
				RaveLog.d(TAG, "Trusted CA DN: " + ((X509Certificate) ca).getSubjectDN());

				// Create a KeyStore containing our trusted CAs
				String keyStoreType = KeyStore.getDefaultType();
				KeyStore keyStore = KeyStore.getInstance(keyStoreType);
				// Loading with null creates an empty keystore, so the one entry added next is the
				// only trusted certificate.
				keyStore.load(null, null);
				keyStore.setCertificateEntry("ca", ca);

				// Create a TrustManager that trusts the CAs in our KeyStore
				String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
				tmf.init(keyStore);
				final TrustManager[] trustManagers = tmf.getTrustManagers();

				// Create an SSLContext that uses our TrustManager
				SSLContext sslContext = SSLContext.getInstance("TLS");
				sslContext.init(null, trustManagers, null);
				// OkHttp needs the trust manager alongside the socket factory; the first manager
				// from the factory is taken as the X.509 one.
				aOkHttpClientBuilder.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManagers[0]);
			}

		} catch (Exception e) {
			RaveLog.e(TAG, "SSL Trust setup failed", e);
		}
	}

    /**
     * Built once per gateway, so the screen size and rotation are those at construction time.
     */
    private String userAgent;
    private String raveAppId;
    private final String apiVersion;
    /**
     * Stays null in Robolectric builds, so getWorkManager then returns null.
     */
    private WorkManager mWorkManager;
    private final OkHttpClient mClient;

    public RaveServerGateway(Context aContext) {

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
            .addInterceptor(new NetworkAvailabilityInterceptor())
            .connectTimeout(5, TimeUnit.SECONDS);

        // Trust must be set on the builder before build() at the end, or the client would not use
        // it.
        setupSSLTrust(clientBuilder, aContext.getResources().openRawResource(R.raw.isrgrootx1));
        userAgent = buildUserAgent(aContext);
        apiVersion = "v5";
        raveAppId = RaveSettings.get(RaveSettings.General.ApplicationID);

        if (Testing.isRobolectricBuild()) {
            // Tests get a short read timeout and no response cache.
            clientBuilder.readTimeout(200, TimeUnit.MILLISECONDS).cache(null);
        } else {
            mWorkManager = WorkManager.getInstance(aContext);
        }

        mClient = clientBuilder.build();
    }

    public void queueRequest(final Request.Builder aRequestBuilder,
            final RaveServerJSONResponseHandler aResponseHandler) {

        final Request request = aRequestBuilder.build();

        // Logging the URL and body sits inside a catch-all so a logging failure never stops the
        // request from being enqueued.
        try {
            RaveLog.d(TAG, String.format("Queuing %s Request URL: %s", request.method(), request.url()));

            RequestBody body = request.body();
            if (body != null) {
                try {
                    // The body is written to a buffer from a rebuilt request only for logging; the
                    // call itself sends the original request.
                    Request copy = request.newBuilder().build();
                    Buffer buffer = new Buffer();
                    copy.body().writeTo(buffer);
                    RaveLog.d(TAG, "Request Body: " + buffer.readUtf8());
                } catch (IOException e) {
                	RaveLog.d(TAG, "Failed to log Request Body: " + e.getMessage());
                }
            }
        } catch (Exception ignored) {
        }

        // The callbacks run on OkHttp's dispatcher threads, not the caller's thread, so handlers
        // must not assume the main thread.
        mClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

                String requestUrl = call.request().url().toString();

                RaveLog.e(TAG, "Error sending request: " + requestUrl, e);

                // Timeouts, connect failures and the interceptor's no-network error are all
                // reported as a RaveNoNetworkException; any other IO error is wrapped as it is.
                if (e instanceof SocketTimeoutException || e instanceof NoConnectivityError || e instanceof ConnectException) {
                    safelyCallback(aResponseHandler, null, new RaveNoNetworkException("RSNoInternetConnectionErrorStr"), requestUrl);
                } else {
                    safelyCallback(aResponseHandler, null, new RaveException(e), requestUrl);
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

                String requestUrl = call.request().url().toString();
                // The body is read in full before the status check, so failing responses are
                // logged with their text too.
                String responseBody = response.body().string();

                RaveLog.d(TAG, "Response to URL: " + requestUrl + " Body: " + responseBody);

                if (!response.isSuccessful()) {

                    // A status outside 200 to 299 becomes a RaveException wrapping a ResponseError
                    // that carries the network response.
                    ResponseError exception = new ResponseError(response.networkResponse());
                    safelyCallback(aResponseHandler, null, new RaveException(exception), requestUrl);

                } else {

                    JSONObject responseData = null;
                    RaveException raveException = null;

                    try {
                        JSONObject responseJson = new JSONObject(responseBody);

                        // "error" takes priority over "data"; a reply with neither, or with
                        // invalid JSON, ends as a RaveException.
                        if (responseJson.has("error")) {

                            JSONObject errorObj = responseJson.getJSONObject("error");
                            int errorCode = errorObj.getInt("code");
                            String errorMessage = errorObj.getString("message");
                            String errorArgument = getErrorArgument(errorObj);

                            handleLogicalError(requestUrl, errorCode, errorMessage, errorArgument, aResponseHandler);
                            // handleLogicalError calls the handler itself, possibly later once the
                            // session is dealt with, so returning here keeps the handler from
                            // being called twice.
                            return;

                        } else if (responseJson.has("data")) {
                            // optJSONObject gives null if "data" is not an object, so the handler
                            // may then get null data and a null exception.
                            responseData = responseJson.optJSONObject("data");
                        } else {
                            raveException = new RaveException("No error or data found in server response");
                        }
                    } catch (JSONException e) {
                        raveException = new RaveException(e);
                    }

                    safelyCallback(aResponseHandler, responseData, raveException, requestUrl);
                }
            }
        });

    }

    /**
     * Flattens the error's "argument" into one string: ["a","b"] gives "a, b", the number 5 gives
     * "5", and an absent or JSON null argument gives null.
     */
    private String getErrorArgument(JSONObject aErrorObj) {
        Object argumentObj = aErrorObj.opt("argument");
        if (argumentObj instanceof JSONArray) {
            JSONArray errorArguments = (JSONArray) argumentObj;
            String[] stringArray = new String[errorArguments.length()];
            for (int i = 0; i < errorArguments.length(); i++) {
                stringArray[i] = errorArguments.optString(i);
            }
            return String.join(", ", stringArray);
        } else {
            return (argumentObj == null || argumentObj == JSONObject.NULL) ? null : argumentObj.toString();
        }
    }

    /**
     * Returns null in Robolectric builds, where the constructor skips WorkManager.
     */
    public WorkManager getWorkManager() {
        return mWorkManager;
    }

    public Request.Builder createJSONGETRequest(String servicePath) {
        return createJSONRequest("GET", servicePath, null);
    }

    public Request.Builder createJSONPOSTRequest(String servicePath, JSONObject body) {
        return createJSONRequest("POST", servicePath, body);
    }

    public Request.Builder createJSONPUTRequest(String servicePath, JSONObject body) {
        return createJSONRequest("PUT", servicePath, body);
    }

    public Request.Builder createJSONDELETERequest(String servicePath, JSONObject body) {
        return createJSONRequest("DELETE", servicePath, body);
    }

    /**
     * Headers are built at call time, so each builder carries the current locale, time and
     * session; the request itself is built later in queueRequest.
     */
    public Request.Builder createJSONRequest(String aMethod, String aServicePath, JSONObject aRequestParams) {

        RequestBody body = aRequestParams == null ? null : RequestBody.create(aRequestParams.toString(), JSON);
        // OkHttp rejects a null body for methods such as POST or PUT, so those get an empty body
        // with no media type; GET and DELETE keep null.
        if (body == null && HttpMethod.requiresRequestBody(aMethod)) {
            body = RequestBody.create(new byte[0], null);
        }

        // Timestamp is whole seconds since the epoch, cast to int: 1234567890123 ms gives
        // "1234567890".
        Headers.Builder headers = new Headers.Builder()
            .add("User-Agent", userAgent)
            .add("Accept-Language", Locale.getDefault().toString())
            .add("Rave-App-UUID", raveAppId)
            .add("Timestamp", Integer.toString((int) (Calendar.getInstance().getTimeInMillis() / 1000)));

        String sID = ((RaveCoreAuthentication) MidaLor.authenticationManager).getSessionID();
        // Session headers are added only when a session ID exists; with an empty or null ID the
        // request goes without them.
        if (!TextUtils.isEmpty(sID)) {
            headers.add("Sid", sID)
                    .add("Use-Token", "True");
        }

        return new Request.Builder().method(aMethod, body).headers(headers.build()).url(buildFullURL(aServicePath));
    }

    /**
     * Any path starting with "http" is used unchanged as a full URL. Otherwise "users/me" and
     * "/users/me" both give the server URL followed by "/v5/users/me".
     */
    private String buildFullURL(String aServicePath) {

        if (aServicePath.startsWith("http")) {
            return aServicePath;
        }

        String sep = "";
        if (!aServicePath.startsWith("/")) {
            sep = "/";
        }

        return RaveSettings.get(RaveSettings.General.ServerURL) + "/" + apiVersion + sep + aServicePath;
    }

    /**
     * Reports the size of the unrotated display: at rotation 90 with metrics of 1920x1080, width
     * and height are swapped to 1080x1920. Spaces in any field become underscores, so a model
     * "Some Phone" appears as "Some_Phone".
     */
    private String buildUserAgent(Context aContext) {
        Display display = ((WindowManager) aContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int screenW = metrics.widthPixels;
        int screenH = metrics.heightPixels;
        int rotation = display.getRotation();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            screenW = metrics.heightPixels;
            screenH = metrics.widthPixels;
        }

        return String.format(Locale.US, USER_AGENT_PATTERN,
                "4.4.0",
                Build.VERSION.RELEASE,
                metrics.density,
                Build.MODEL,
                Build.MANUFACTURER,
                screenW,
                screenH)
                .replace(' ', '_');
    }

    /**
     * Codes 205 and 760 hand the invalid session to the authentication manager, which calls back
     * asynchronously. Its exception is passed on, or, if it gives none, one built from the
     * server's code and message. Codes 731 and 302 log out the connect plugin registered under
     * that name before the error is reported. Other codes are reported directly.
     */
    private void handleLogicalError(String aServicePath, int aErrorCode, String aErrorMessage, String aErrorArgument, RaveServerJSONResponseHandler aResponseHandler) {

        if (aErrorCode == 205 || aErrorCode == 760) {

            // Session is no longer valid: let the authentication manager handle it, then report back
            ((RaveCoreAuthentication) MidaLor.authenticationManager).invalidSID(aException -> {

                if (aException == null) {
                    aException = new RaveException(aErrorCode, aErrorMessage);
                }

                safelyCallback(aResponseHandler, null, aException, aServicePath);
            });

        } else {

            if (aErrorCode == 731 || aErrorCode == 302) { // Facebook-related errors: log out of Facebook
                RaveConnectPlugin plugin = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin("Facebook");
                if (plugin != null) {
                    plugin.logOut();
                }
            }

            RaveException exception = RaveException.exception(aErrorCode, aErrorMessage, aErrorArgument);
            safelyCallback(aResponseHandler, null, exception, aServicePath);
        }
    }

    /**
     * Does nothing for a null handler, and logs anything the handler throws so it does not escape
     * into OkHttp's callback thread.
     */
    private void safelyCallback(RaveServerJSONResponseHandler aResponseHandler, JSONObject aResponse, RaveException aServerException, String servicePath) {
        if (aResponseHandler != null) {
            try {
                aResponseHandler.onResponse(aResponse, aServerException);
            } catch (Throwable t) {
                RaveLog.e(TAG, "An error was caught sending response back from server for call to [" + servicePath + "]", t);
            }
        }
    }
}
