/*
 * Fetches a user's Google contacts off the main thread by paging through the People API
 * connections endpoint with a bearer token, and turns each connection into a RaveContact.
 * doInBackground requests page after page, following nextPageToken and adding each page's parsed
 * contacts to one list. parseContacts walks a page's connections array, and parseConnection reads
 * the id, name and photo out of one connection. On an I/O or JSON error the exception is kept in
 * mException and the result is null. onPostExecute then passes the list, or null, together with
 * that exception to the listener on the UI thread.
 */
package co.midalor.sdk.internal.plugin;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import co.midalor.sdk.RaveException;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveContactsManager;
import co.midalor.sdk.internal.core.RaveContactImpl;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An {@link AsyncTask} to get Google Contacts async.
 */
public class GetGoogleContactsTask extends AsyncTask<Void, Void, ArrayList<RaveContact>> {

    public final static String TAG = GetGoogleContactsTask.class.getSimpleName();

    /**
     * Base endpoint only; doInBackground adds personFields and, after the first page, a pageToken
     * query parameter.
     */
    public final static String PEOPLE_CONNECTIONS_API =
            "https://people.googleapis.com/v1/people/me/connections";
    /**
     * Not used in this class; RaveGoogleConnectPlugin requests this scope before it starts the
     * task.
     */
    public final static String CONTACTS_READONLY_SCOPE =
            "https://www.googleapis.com/auth/contacts.readonly";

    private final OkHttpClient mClient;
    private final Context mContext;
    private final String mAccessToken;

    @NonNull
    private final RaveContactsManager.RaveContactsListener mListener;
    /**
     * Written only by the catch blocks in doInBackground and read in onPostExecute, so on success
     * the listener gets (contacts, null) and on failure (null, exception).
     */
    private RaveException mException;

    /**
     * Constructor.
     * @param context Android Context
     */
    public GetGoogleContactsTask(Context context, String accessToken,
                                 @NonNull RaveContactsManager.RaveContactsListener listener) {
        mContext = context;
        mAccessToken = accessToken;
        mListener = listener;
        mClient = new OkHttpClient();
    }

    @Override
    protected ArrayList<RaveContact> doInBackground(Void... params) {
        try {
            String authHeader = "Bearer " + mAccessToken;
            // personFields limits each connection to the three groups that parseConnection reads.
            String url = PEOPLE_CONNECTIONS_API + "?personFields=names,photos,metadata";

            ArrayList<RaveContact> contacts = new ArrayList<>();
            // Null means the first page has not been requested yet. With pages A (nextPageToken
            // "x") and B (no token), the loop sends two requests, the second with "&pageToken=x",
            // and then stops.
            String pageToken = null;
            do {
                // The token is URL-encoded because the server may return characters that are not
                // valid in a query string.
                String pageUrl = pageToken == null ? url
                        : url + "&pageToken=" + URLEncoder.encode(pageToken, "UTF-8");
                Request request = new Request.Builder()
                        .url(pageUrl)
                        .header("Authorization", authHeader)
                        .build();
                // A blocking call, which is allowed here because doInBackground runs on a worker
                // thread; network failures surface as IOException.
                Response response = mClient.newCall(request).execute();
                // A non-2xx status on any page is turned into an IOException, and contacts
                // gathered from earlier pages are discarded.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected response code " + response.code());
                }

                JSONObject page = new JSONObject(response.body().string());
                contacts.addAll(parseContacts(page));
                // The null fallback lets a missing key end the loop; an empty string also ends it
                // because of the loop condition.
                pageToken = page.optString("nextPageToken", null);
            } while (pageToken != null && !pageToken.isEmpty());
            return contacts;
        } catch (IOException e) {
            mException = new RaveException("Error fetching google contacts", e);
        } catch (JSONException e) {
            mException = new RaveException("Error parsing google contacts", e);
        }
        // Only reached after one of the catch blocks has set mException.
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<RaveContact> contacts) {
        mListener.onComplete(contacts, mException);
    }

    /**
     * Returns an empty list when the page has no "connections" key, for example a user with no
     * contacts.
     */
    protected ArrayList<RaveContact> parseContacts(JSONObject jsonObject) {
        ArrayList<RaveContact> contacts = new ArrayList<>();
        JSONArray connections = jsonObject.optJSONArray("connections");
        if (connections != null) {
            for (int i = 0; i < connections.length(); i++) {
                JSONObject connection = connections.optJSONObject(i);
                contacts.add(parseConnection(connection));
            }
        }
        return contacts;
    }

    /**
     * Fields that are not found stay null. The loops never break, so if several sources are
     * PROFILE, or several names or photos are marked primary, the last one in the array wins.
     */
    protected RaveContact parseConnection(JSONObject connection) {
        String id = null;
        String displayName = null;
        String pictureUrl = null;


        JSONObject metadata = connection.optJSONObject("metadata");
        JSONArray names = connection.optJSONArray("names");
        JSONArray photos = connection.optJSONArray("photos");

        if (metadata != null) {
            JSONArray sources = metadata.optJSONArray("sources");
            if (sources != null) {
                for (int i = 0; i < sources.length(); i++) {
                    JSONObject source = sources.optJSONObject(i);
                    // The literal comes first, and optString returns an empty string rather than
                    // null for a missing type, so sources without a type are skipped.
                    if ("PROFILE".equals(source.optString("type"))) {
                        id = source.optString("id", null);
                    }
                }
            }
        }

        if (names != null) {
            for (int i = 0; i < names.length(); i++) {
                JSONObject name = names.optJSONObject(i);
                JSONObject nameMetadata = name.optJSONObject("metadata");
                if (nameMetadata != null && nameMetadata.optBoolean("primary")) {
                    displayName = name.optString("displayName", null);
                }
            }
        }

        if (photos != null) {
            for (int i = 0; i < photos.length(); i++) {
                JSONObject photo = photos.optJSONObject(i);
                JSONObject photoMetadata = photo.optJSONObject("metadata");
                if (photoMetadata != null && photoMetadata.optBoolean("primary")) {
                    pictureUrl = photo.optString("url", null);
                }
            }
        }

        // Every contact built here is tagged with the "google" source label.
        return new RaveContactImpl("google", id, displayName, pictureUrl);
    }
}
