/*
 * Turns a parameter bundle and the inherited action into an OkHttp request for the Rave platform.
 * The constructor reads the display once to build a fixed User-Agent, and parses the configured
 * server URL into scheme, host and port. getRequest combines those with per-request headers, an
 * optional session token and a URL built by getUrl from the API version, an API path segment and
 * the action's path and query. Image actions get a multipart form body holding the file bytes plus
 * the entity's JSON fields, and other actions get a JSON body when the HTTP method permits one. A
 * failure while building yields null instead of a request.
 */
package co.midalor.sdk.internal.net.servers.rave;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.sdk.internal.net.action.v2.AbsActionWithImage;
import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.servers.AbsServer;
import co.midalor.sdk.internal.util.GGTextUtils;
import co.midalor.util.logger.RaveLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.http.HttpMethod;

import org.json.JSONObject;

/**
 * Implementation of AbsServer for Rave platform
 */
public class RaveServer extends AbsServer {
    private static final String TAG = RaveServer.class.getSimpleName();
    /**
     * Seven placeholders are filled in order by the constructor: SDK version, OS release, density,
     * model, manufacturer, then width and height, and the two %d slots need int arguments or
     * format throws.
     */
    private static final String USER_AGENT_PATTERN = "MidaLor/%s;Android/%s;Density/%s;Device/%s;Manufacturer/%s;ScreenWidth/%d;ScreenHeight/%d";

    private final String mHost;
    private final String mVersion;
    private final String mScheme;
    private final int mPort;
    private final Locale mLocale;
    private final String mUserAgent;
    private final Context context;
    private final String raveAppId;

    /**
     * Every field is fixed here, so settings or locale changes after construction are not seen by
     * this instance.
     */
    public RaveServer(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        // If it's landscape mode then invert width/height to reflect actual resolution
        int rotation = display.getRotation();
        if(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            // Example: metrics of 2400 wide by 1080 high at ROTATION_90 give screenWidth 1080 and
            // screenHeight 2400, the same size reported at ROTATION_0.
            screenWidth = metrics.heightPixels;
            screenHeight = metrics.widthPixels;
        }

        // Locale.US keeps the density formatted with a dot as decimal separator, such as 2.75,
        // whatever the device locale, and the final replace turns every space, such as one inside
        // a model or manufacturer name, into an underscore.
        mUserAgent = String.format(Locale.US, USER_AGENT_PATTERN,
                "4.4.0",
                Build.VERSION.RELEASE,
                metrics.density,
                Build.MODEL,
                Build.MANUFACTURER,
                screenWidth,
                screenHeight
        ).replace(' ', '_');

        RaveLog.d(TAG, "User Agent:" + mUserAgent);

        String serverUrl = RaveSettings.get(RaveSettings.General.ServerURL);
        URL url;
        try {
            url = new URL(serverUrl);
        }catch (MalformedURLException e){
            // A malformed ServerURL setting makes construction fail with an unchecked exception,
            // so no instance exists with an unset host or scheme.
            throw new RuntimeException("RaveServerURL [" + serverUrl +"] malformed");
        }
        mHost = url.getHost();
        mVersion = "v5";
        mScheme = url.getProtocol();
        // getPort returns -1 when the URL names no port, which getUrl treats as use the scheme's
        // default.
        mPort = url.getPort();
        mLocale = Locale.getDefault();

        raveAppId = RaveSettings.get(RaveSettings.General.ApplicationID);
    }

    @Override
    protected void initJsonMixInRegistry() {
        RaveJsonMixInRegistry.instance().configure(pObjMapper);
    }

    /**
     * Joins the parts with slashes and skips null or empty ones, with no leading slash; for
     * example v5, social and users/me give v5/social/users/me, while an empty segment gives
     * v5/users/me.
     */
    private String getPath(String version, String pApiPathSegment, String pActionPath) {
        final char SLASH = '/';
        StringBuilder path = new StringBuilder();
        path.append(version);
        if(!TextUtils.isEmpty(pApiPathSegment)) {
            path.append(SLASH).append(pApiPathSegment);
        }
        if(!TextUtils.isEmpty(pActionPath)) {
            path.append(SLASH).append(pActionPath);
        }
        return path.toString();
    }

    /**
     * addPathSegments splits the joined path on slashes into separate segments, and encodedQuery
     * takes the action's query string as already encoded, leaving the URL without a query when it
     * is null.
     */
    protected String getUrl(String pathApiSegment, IAction<?> pAction) throws URISyntaxException {
        HttpUrl.Builder builder = new HttpUrl.Builder()
                .scheme(mScheme)
                .host(mHost)
                .addPathSegments(getPath(mVersion, pathApiSegment, pAction.getPath()))
                .encodedQuery(pAction.getQueryParams());
        // Only an explicit port is set; otherwise HttpUrl uses 80 for http and 443 for https.
        if(mPort != -1) builder.port(mPort);
        HttpUrl url = builder.build();
        return url.toString();
    }

    @Override
    public Request getRequest(final Bundle pParams) {
        // Runs with the same bundle before any read of the inherited pAction, pRequestEntity and
        // pObjMapper fields below.
        super.setupInitData(pParams);
        // Whole seconds since the epoch, narrowed to int for the Timestamp header.
        long rawTimeStamp = Calendar.getInstance().getTimeInMillis() / 1000L;
        int timeStamp = (int)rawTimeStamp;

        Request.Builder reqBuilder = new Request.Builder()
                .header("Accept-Language", mLocale.toString())
                .header("User-Agent", mUserAgent)
                .header("Rave-App-UUID", raveAppId)
                .header("Timestamp", Integer.toString(timeStamp));

        // If there is a session token set it
        String sessionToken = pParams.getString("SID_PARAM");

        // Sid and Use-Token are sent only when the bundle holds a non-empty SID_PARAM; a missing
        // key or empty string leaves both headers off.
        if (!TextUtils.isEmpty(sessionToken)) {

            RaveLog.d(TAG, "SID=" + sessionToken);

            reqBuilder
                    .header("Sid", sessionToken)
                    .header("Use-Token", "True");
        }

        try {

            String methodParameter = pAction.getMethod().toString();
            // API_PATH_PARAM may be absent, in which case getPath skips that segment.
            String url = getUrl(pParams.getString("API_PATH_PARAM"), pAction);
            reqBuilder.url(url);

            RaveLog.d(TAG, "Request method: " + methodParameter);
            RaveLog.d(TAG, "Request url: " + url);

            AbsNetworkAction.ContentType contentType = pAction.getContentType();

            // Only IMAGE actions take this branch, and the cast expects an AbsActionWithImage; any
            // other type throws ClassCastException, caught below and turned into a null result.
            if(contentType == AbsNetworkAction.ContentType.IMAGE) {
                final String imageUrl = ((AbsActionWithImage)pAction).getImageUrl();

                RaveLog.d(TAG, "imageUrl:" + imageUrl);

                String fileType = "png";

                try {
                    // Open the image from the assets or from the filesystem
                    try(InputStream is = (imageUrl.startsWith("assets/") ?  context.getAssets().open(imageUrl.replace("assets/", "")) : new FileInputStream(imageUrl))) {
                        // The available count is taken as the file size, and the loop keeps
                        // reading until that many bytes arrive, since one read may return fewer.
                        int size = is.available();

                        byte[] fileByteArray = new byte[size];

                        int offset = 0;
                        int count;
                        while (offset < size && (count = is.read(fileByteArray, offset, size - offset)) != -1) {
                            offset += count;
                        }
                        // A stream that ends early becomes an IOException, so a partial image is
                        // never uploaded and the handler below returns null.
                        if (offset < size) {
                            throw new IOException("Image stream ended before " + size + " bytes were read");
                        }

                        // If the stream is from an asset file we're guessing this is png.  We can add a lookup later
                        if (!imageUrl.startsWith("assets/")) {
                            int index = imageUrl.lastIndexOf('.');

                            // The extension is used only when exactly three characters follow the
                            // last dot: photo.jpg has its dot at 5 and length 9, and 5 + 4 = 9
                            // gives jpg, while photo.jpeg or a name with no dot keeps png.
                            if ((index != -1) && ((index + 4) == imageUrl.length())) {
                                fileType = imageUrl.substring(index + 1);
                            }
                        }

                        // Gives a type such as image/png; the file part below is a form field
                        // named picture whose filename is imageUrl.
                        MediaType mediaType = MediaType.parse("image/" + fileType);

                        // data to send in entity's content of the request
                        MultipartBody.Builder multiPartBuilder = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("picture", imageUrl, RequestBody.create(fileByteArray, mediaType));

                        // Without an entity the form holds only the picture; with one, the entity
                        // is serialized to JSON and each top-level key becomes a text field, with
                        // getString turning non-string values into their text form.
                        if (pRequestEntity != null) {
                            String json = pObjMapper.writeValueAsString(pRequestEntity);
                            JSONObject jsonObject = new JSONObject(json);

                            final Iterator<String> keyIterator = jsonObject.keys();

                            while(keyIterator.hasNext()){
                                final String key = keyIterator.next();
                                final String value = jsonObject.getString(key);

                                RaveLog.d(TAG, "string entity key:" + key + " value:" + value);

                                //only add non-empty values
                                if(!TextUtils.isEmpty(value)) {
                                    multiPartBuilder.addFormDataPart(key, value);
                                }
                            }
                        }

                        //assign the multipart entity to the request
                        return reqBuilder.method(methodParameter, multiPartBuilder.build()).build();
                    }
                } catch (IOException e) {
                    // A failed read aborts the request, and null is returned instead of a
                    // request without the image.
                    RaveLog.e(TAG, "Failed to read file or asset", e);
                    return null;
                }
            }

            RequestBody requestBody = null;

            // GET and HEAD permit no body, so it stays null for them, while methods such as POST
            // or PUT send the entity as JSON.
            if (HttpMethod.permitsRequestBody(methodParameter)) {
                String json = pObjMapper.writeValueAsString(pRequestEntity);
                GGTextUtils.print(TAG, "REQUEST BODY:", json);
                requestBody = RequestBody.create(json, RaveServerGateway.JSON);
            }

            return reqBuilder.method(methodParameter, requestBody).build();

        } catch (Exception ex) {
            RaveLog.e(TAG, "Error performing HTTP request", ex);
        }

        return null;
    }
}
