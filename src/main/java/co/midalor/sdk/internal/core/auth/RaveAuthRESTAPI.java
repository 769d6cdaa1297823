package co.midalor.sdk.internal.core.auth;

import android.content.Context;
import android.os.Build;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveTwoFactorAuthentication;
import co.midalor.sdk.internal.core.RaveCoreSupport;
import co.midalor.sdk.internal.core.RaveTwoFactorAuthenticationManagerImpl;
import co.midalor.sdk.internal.dao.User;

import java.util.Collection;
import java.util.HashMap;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the auth and account endpoints. Each method builds a JSON body, queues it on the
 * server gateway and reports the outcome through its callback. A method either gets a result or
 * gets a RaveException, with the other argument null.
 */
public class RaveAuthRESTAPI extends RaveCoreSupport {
    private static final String TAG = "RaveAuthRESTAPI";

    public RaveAuthRESTAPI(final Context applicationContext) {
        super(applicationContext);
    }

    /** Registers a new user using either username or birthdate and email. */
    public void register(
            final String raveId,
            final String username,
            final String birthdate,
            final String email,
            final String displayName,
            final String name,
            final String gender,
            final AuthUserListener callback) {

        final String path = "/auth/register";

        // Holds the first failed validation. The checks run in order and stop at the first
        // failure, so the callback gets exactly one error and no request is sent.
        RaveException error;

        // local validation
        if ((error = validateStringLength("username", username, 3, 64)) != null) {
            callback.onComplete(null, error);
            return;
        }
        if ((error = validateStringLength("display_name", displayName, 0, 255)) != null) {
            callback.onComplete(null, error);
            return;
        }
        if ((error = validateStringLength("name", name, 0, 255)) != null) {
            callback.onComplete(null, error);
            return;
        }

        // build json object
        JSONObject jsonData = new JSONObject();
        // Any JSONException while building the body goes to the callback, and nothing is queued.
        try {

            // compile app uuid
            JSONObject appData = new JSONObject()
                    .put("uuid", RaveSettings.get(RaveSettings.General.ApplicationID));
            jsonData.put("app", appData);

            // compile user data
            JSONObject userData = new JSONObject()
                    .putOpt("uuid", raveId)
                    .putOpt("username", username)
                    .putOpt("birthdate", birthdate)
                    .putOpt("email", email)
                    .putOpt("display_name", displayName)
                    .putOpt("name", name)
                    .putOpt("gender", gender);
            // putOpt skips null values, so only the fields the caller supplied reach the server.
            // Which of username, birthdate or email identify the user depends on which are
            // non-null.
            jsonData.put("user", userData);

            // compile device data
            JSONObject deviceData = new JSONObject()
                    .put("identifier", MidaLor.getDeviceId())
                    .put("name", android.os.Build.MODEL);
            jsonData.put("device", deviceData);

        } catch (JSONException e) {
            callback.onComplete(null, new RaveException(e));
            return;
        }

        // send request
        Request.Builder req = getServerGateway().createJSONPOSTRequest(path, jsonData);
        // Runs when the response arrives. Gateway errors are passed through unchanged.
        getServerGateway().queueRequest(req, (json, e) -> {

            // check for errors
            if (e != null) {
                callback.onComplete(null, e);
                return;
            }

            // parse response
            try {
                // This endpoint's response is parsed from its root. The connect-plugin
                // registration instead reads a nested "user" object.
                UserParseResult result = parseUser(new User(), json);
                callback.onComplete(result.user, null);
            } catch (JSONException e1) {
                callback.onComplete(null, new RaveException(e1));
            }
        });
    }

    /** Registers a new anonymous user using a UUID. */
    public void registerAnonymous(final String raveId, final AuthUserListener callback) {
        final String path = "/auth/register";

        // build json object
        JSONObject jsonData = new JSONObject();
        try {

            // compile app uuid
            JSONObject appData = new JSONObject()
                    .put("uuid", RaveSettings.get(RaveSettings.General.ApplicationID));
            jsonData.put("app", appData);

            // compile user data
            JSONObject userData = new JSONObject()
                    .putOpt("uuid", raveId);
            jsonData.put("user", userData);

            // compile device data
            JSONObject deviceData = new JSONObject()
                    .put("identifier", MidaLor.getDeviceId())
                    .put("name", android.os.Build.MODEL);
            jsonData.put("device", deviceData);

        } catch (JSONException e) {
            callback.onComplete(null, new RaveException(e));
            return;
        }

        // send request
        Request.Builder req = getServerGateway().createJSONPOSTRequest(path, jsonData);
        getServerGateway().queueRequest(req, (json, e) -> {

            // check for errors
            if (e != null) {
                callback.onComplete(null, e);
                return;
            }

            // parse response
            try {
                UserParseResult result = parseUser(new User(), json);
                callback.onComplete(result.user, null);
            } catch (JSONException e1) {
                callback.onComplete(null, new RaveException(e1));
            }
        });
    }

    /** Register a user against a third party account using a connect plugin by passing its auth token. */
    public void registerUsingConnectPlugin(final RaveConnectPlugin plugin, final AuthUserListener callback) {
        final String providedSourceId = plugin.getThirdPartySource();
        // Without a third-party source, %s is filled with the URL-encoded auth key, e.g. key "abc"
        // gives "/auth/register/abc". With a source, the path has no placeholder, String.format
        // ignores the extra argument, and the source travels in the body instead.
        final String path = (providedSourceId == null) ? "/auth/register/%s" : "/auth/register/third_party";

        // A plugin without a current token fails here, before any body is built or request sent.
        if (plugin.getCurrentToken() == null) {
            callback.onComplete(
                    null,
                    new RaveException("RaveConnectPlugin [" +
                            plugin.getDisplayName() +
                            "] does not have a token available"));
            return;
        }

        // build json object
        JSONObject jsonData = new JSONObject();
        try {

            // compile app uuid
            JSONObject appData = new JSONObject()
                    .put("uuid", RaveSettings.get(RaveSettings.General.ApplicationID));
            jsonData.put("app", appData);

            // add optional source
            if (providedSourceId != null) {
                jsonData.put("source", providedSourceId);
            }

            // add plugin info
            addDeepJSON(jsonData, plugin.getRaveAuthKey(), plugin.getRaveAuthDictionary());

            // compile device data
            JSONObject deviceData = new JSONObject()
                    .put("identifier", MidaLor.getDeviceId())
                    .put("name", android.os.Build.MODEL);
            jsonData.put("device", deviceData);

        } catch (JSONException e) {
            callback.onComplete(null, new RaveException(e));
            return;
        }

        // send request
        Request.Builder req = getServerGateway().createJSONPOSTRequest(
                String.format(path, urlEncode(plugin.getRaveAuthKey())),
                jsonData);
        getServerGateway().queueRequest(req, (json, e) -> {

            // check for errors
            if (e != null) {
                callback.onComplete(null, e);
                return;
            }

            // parse response
            try {
                // Unlike register, this response wraps the user in a "user" object. If it is
                // missing, the JSONException is reported through the callback.
                UserParseResult result = parseUser(new User(), json.getJSONObject("user"));
                callback.onComplete(result.user, null);
            } catch (JSONException e1) {
                callback.onComplete(null, new RaveException(e1));
            }
        });
    }

    /**
     * Creates a new password-based RAVE session with the given credentials.
     *  @param email Credential: The email to log in with.
     * @param password Credential: The user's correct password.
     * @param otpCode Credential: The One-Time-Password [OTP] if available. (nullable)
     * @param callback Returns the generated SID on success for this session.
     */
    public void createPasswordSession(
            final String email,
            final String password,
            final String otpCode,
            final AuthSidListener callback) {

        // Only this session request omits the device "name" field.
        final String path = "/auth/sessions/password";

        try {

            // compile user auth
            JSONObject user = new JSONObject()
                    .put("email", email)
                    .put("password", password);

            // compile app uuid
            JSONObject app = new JSONObject();
            app.put("uuid", RaveSettings.get(RaveSettings.General.ApplicationID));

            // compile device
            JSONObject device = new JSONObject().put("identifier", MidaLor.getDeviceId());

            // create req object
            JSONObject payload =
                    new JSONObject()
                            .put("user", user)
                            .put("app", app)
                            .put("device", device);
            if (otpCode != null) {
                payload.put("otp_code", otpCode);
            }

            // make request
            Request.Builder req = getServerGateway().createJSONPOSTRequest("auth/sessions/password", payload);
            // An error code of 207 means a one-time code is required. The caller's callback is not
            // invoked for it here.
            getServerGateway().queueRequest(req, (json, error) -> {

                // check for errors
                if (error != null) {

                    // check for 2fa pro token request
                    if (error.getErrorCode() == 207) {

                        // The challenge policy asks for the code. The callback is reached only
                        // through the retry below, so if the challenge never calls back, neither
                        // does this method.
                        RaveTwoFactorAuthentication.getChallengePolicy().onPresentChallenge(code -> {

                            // store token for later use
                            RaveTwoFactorAuthenticationManagerImpl.lastUsedToken = code;

                            // Retries with the code. Another 207 on the retry shows the challenge
                            // again.
                            createPasswordSession(email, password, code, callback);
                        });
                        return;
                    }

                    // successful attempt but had errors
                    callback.onComplete(null, error);
                    return;
                }

                // parse response
                try {
                    // A response without "sid" is reported as an error rather than as a null
                    // session id.
                    String sid = json.getString("sid");
                    callback.onComplete(sid, null);
                } catch (JSONException e1) {
                    callback.onComplete(null, new RaveException(e1));
                }
            });

        } catch (JSONException e) {
            // not sure how to handle, paradoxically
        }
    }

    /**
     * Creates a new RAVE session with the given credentials.
     * There is a different form for creating a new session which involves a third party
     * authentication provider.
     *  @param username Credential: The username of the user.
     * @param raveId Credential: The UUID of the user.
     * @param callback Returns the generated SID on success for this session.
     */
    public void createSession(
            final String username,
            final String raveId,
            final AuthSidListener callback) {

        // Uses this device's id as the session device.
        createSession(username, raveId, MidaLor.getDeviceId(), callback);
    }

    /**
     * Creates a new RAVE session with the given credentials.
     * There is a different form for creating a new session which involves a third party
     * authentication provider.
     * @param username Credential: The username of the user.
     * @param raveId Credential: The UUID of the user.
     * @param deviceId Credential: The ID of the device that wants access to RAVE
     * @param callback Returns the generated SID on success for this session.
     */
    public void createSession(
            final String username,
            final String raveId,
            final String deviceId,
            final AuthSidListener callback) {

        final String path = "/auth/sessions";

        // build json object
        JSONObject jsonData = new JSONObject();
        try {

            // compile app uuid
            JSONObject appData = new JSONObject()
                    .put("uuid", RaveSettings.get(RaveSettings.General.ApplicationID));
            jsonData.put("app", appData);

            // compile user data
            JSONObject userData = new JSONObject();
            // raveId takes precedence. The username is sent only when raveId is null, and only one
            // of the two is ever sent.
            if (raveId != null) {
                userData.put("uuid", raveId);
            } else {
                userData.put("username", username);
            }
            jsonData.put("user", userData);

            // compile device data
            JSONObject deviceData = new JSONObject().put("identifier", deviceId);
            jsonData.put("device", deviceData);

            // check for pro token
            if (RaveTwoFactorAuthenticationManagerImpl.lastUsedToken != null) {
                jsonData.put("otp_code", RaveTwoFactorAuthenticationManagerImpl.lastUsedToken);
            }

        } catch (JSONException e) {
            callback.onComplete(null, new RaveException(e));
            return;
        }

        // send request
        Request.Builder req = getServerGateway().createJSONPOSTRequest(path, jsonData);
        getServerGateway().queueRequest(req, (json, e) -> {

            // check for errors
            if (e != null) {
                callback.onComplete(null, e);
                return;
            }

            // parse response
            try {
                String sid = json.getString("sid");
                callback.onComplete(sid, null);
            } catch (JSONException e1) {
                callback.onComplete(null, new RaveException(e1));
            }
        });
    }

    /**
     * Creates a new RAVE session with the given credentials.
     * This form of the request involves a connect plugin to provide any one piece of info which would
     * otherwise be provided in the simpler createSession.
     * @param plugin The plugin which will provide RAVEonce we get a token from the third party (must have a token and provide an RAVE auth key)
     * @param otpCode The One-Time-Password [OTP] if available [nullable]
     * @param callback Returns the generated SID on success for this session.
     */
    public void createSessionUsingConnectPlugin(
            final RaveConnectPlugin plugin,
            final String otpCode,
            final AuthSidListener callback) {

        final String providedSourceId = plugin.getThirdPartySource();
        // Same path rule as registration: "/auth/sessions/<encoded key>" without a source,
        // "/auth/sessions/third_party" with one.
        final String path = (providedSourceId == null) ? "/auth/sessions/%s" : "/auth/sessions/third_party";

        // No token means no request. The callback gets the error immediately.
        if (plugin.getCurrentToken() == null) {
            callback.onComplete(
                    null,
                    new RaveException("RaveConnectPlugin [" +
                            plugin.getDisplayName() +
                            "] does not have a token available"));
            return;
        }

        // build json object
        JSONObject jsonData = new JSONObject();
        try {

            // compile app uuid
            JSONObject appData = new JSONObject()
                    .put("uuid", RaveSettings.get(RaveSettings.General.ApplicationID));
            jsonData.put("app", appData);

            // add optional source
            if (providedSourceId != null) {
                jsonData.put("source", providedSourceId);
            }

            // add plugin info
            addDeepJSON(jsonData, plugin.getRaveAuthKey(), plugin.getRaveAuthDictionary());

            // compile device data
            JSONObject deviceData = new JSONObject()
                    .put("identifier", MidaLor.getDeviceId())
                    .put("name", android.os.Build.MODEL);
            jsonData.put("device", deviceData);

            // check for pro token
            if (otpCode != null) {
                jsonData.put("otp_code", otpCode);
            }

        } catch (JSONException e) {
            callback.onComplete(null, new RaveException(e));
            return;
        }

        // send request
        Request.Builder req = getServerGateway().createJSONPOSTRequest(
                String.format(path, urlEncode(plugin.getRaveAuthKey())),
                jsonData);
        getServerGateway().queueRequest(req, (answer, error) -> {

            // check for errors
            if (error != null) {
                callback.onComplete(null, error);
                return;
            }

            // parse response
            try {
                String sid = answer.getString("sid");
                callback.onComplete(sid, null);
            } catch (JSONException e1) {
                callback.onComplete(null, new RaveException(e1));
            }
        });
    }

    /** Destroy the current session */
    public void deleteSession(final RaveCompletionListener callback) {
        final String path = "/auth/sessions";

        // send request

        Request.Builder req = getServerGateway().createJSONDELETERequest(path, null);
        // Only the error is reported. Any response body is ignored.
        getServerGateway().queueRequest(req, (json, e) -> callback.onComplete(e));
    }

    /** Attach a user's RAVE account with a given social/third party network via a
     * connect plugin (plugin will already be authenticated). */
    public void connectViaPlugin(
            final RaveConnectPlugin plugin,
            boolean shouldForce,
            final String otpCode,
            final AuthConnectStateListener callback) {

        final String path = "/me/%s";

        // build json object
        JSONObject jsonData = new JSONObject();
        try {

            // add plugin info
            addDeepJSON(jsonData, plugin.getRaveAuthKey(), plugin.getRaveAuthDictionary());
            // The force flag is always sent, true or false.
            jsonData.put("force", shouldForce);

            // check for pro token
            if (otpCode != null) {
                jsonData.put("otp_code", otpCode);
            }

            String requestPath;

            // check for additional source info
            String sourceId = plugin.getThirdPartySource();
            // A source routes to "/me/third_party" and goes in the body. Otherwise the encoded
            // auth key names the path, e.g. "/me/abc".
            if (sourceId != null) {
                requestPath = String.format(path, "third_party");
                jsonData.put("source", sourceId);
            } else {
                requestPath = String.format(path, urlEncode(plugin.getRaveAuthKey()));
            }

            // send request
            Request.Builder req = getServerGateway().createJSONPOSTRequest(requestPath, jsonData);
            getServerGateway().queueRequest(req, (json, error) -> {

                // check for errors
                if (error != null) {
                    callback.onComplete(null, null, null, error);
                    return;
                }

                // parse user response
                try {

                    // parse user data
                    JSONObject userObj = json.getJSONObject("user");
                    // Applies the returned user to the current user. changeSet lists the fields
                    // that changed and is passed on as changedFields.
                    UserParseResult result = parseIntoCurrentUser(userObj);

                    // parse connect data
                    RaveConnectPlugin.ConnectState connectState = plugin.mapConnectResponse(json);

                    // execute callback
                    callback.onComplete(result.user, result.changeSet, connectState, null);

                } catch (JSONException e1) {
                    callback.onComplete(null, null, null, new RaveException(e1));
                }
            });
        } catch (JSONException e1) {
            // Covers failures while building the body. In that case no request was queued.
            callback.onComplete(null, null, null, new RaveException(e1));
        }
    }


    /** Disconnect from a domain. */
    public void disconnectViaPlugin(
            final RaveConnectPlugin plugin,
            final AuthConnectStateListener callback) {

        final String path = "/me/%s";

        String requestPath;

        // check for additional source info
        String raveSource = plugin.getThirdPartySource();
        if (raveSource != null) {
            // DELETE carries no body here, so the source goes in the query: source "x y" gives
            // "/me/third_party?source=x%20y" if urlEncode uses percent encoding.
            requestPath = String.format(path + "?source=%s", "third_party", urlEncode(raveSource));
        } else {
            requestPath = String.format(path, urlEncode(plugin.getRaveAuthKey()));
        }

        // send request
        Request.Builder req = getServerGateway().createJSONDELETERequest(requestPath, null);
        getServerGateway().queueRequest(req, (json, error) -> {

            if (error != null) {
                callback.onComplete(null, null, null, error);
                return;
            }

            // parse user response
            try {

                // parse user data
                JSONObject userObj = json.getJSONObject("user");
                UserParseResult result = parseIntoCurrentUser(userObj);

                // parse connect data
                RaveConnectPlugin.ConnectState connectState = plugin.mapConnectResponse(json);

                // execute callback
                callback.onComplete(result.user, result.changeSet, connectState, null);
            } catch (JSONException e1) {
                callback.onComplete(null, null, null, new RaveException(e1));
            }
        });
    }

    /** Fetch a potential connection's current state (whether it is attached to RAVE or not). */
    public void fetchConnectStateOf(
            final RaveConnectPlugin plugin,
            final AuthConnectStateListener callback) {

        final String path = "/me/%s";

        String fullPath;

        // Tracks whether a query string already exists, so expected_uid is appended with the right
        // separator.
        boolean hasQuery = false;

        // check for additional source info
        String raveSource = plugin.getThirdPartySource();
        if (raveSource != null) {
            fullPath = String.format(path + "?source=%s", "third_party", urlEncode(raveSource));
            hasQuery = true;
        } else {
            fullPath = String.format(path, urlEncode(plugin.getRaveAuthKey()));
        }

        // check for expected uid
        String expectedUid = plugin.getCurrentUid();
        if (expectedUid != null) {
            // E.g. "/me/third_party?source=s&expected_uid=42" with a source, or
            // "/me/abc?expected_uid=42" without one.
            fullPath += hasQuery ? "&" : "?";
            fullPath += "expected_uid=" + urlEncode(expectedUid);
        }

        // send request
        Request.Builder req = getServerGateway().createJSONGETRequest(fullPath);
        getServerGateway().queueRequest(req, (json, error) -> {

            if (error != null) {
                callback.onComplete(null, null, null, error);
                return;
            }

            // parse user response
            try {

                // parse user data
                JSONObject userObj = json.getJSONObject("user");
                UserParseResult result = parseIntoCurrentUser(userObj);

                // parse connect data
                RaveConnectPlugin.ConnectState connectState = plugin.mapConnectResponse(json);

                // execute callback
                callback.onComplete(result.user, result.changeSet, connectState, null);
            } catch (JSONException e1) {
                callback.onComplete(null, null, null, new RaveException(e1));
            }
        });
    }

    /** Merges the current account with a account based on a username/email and password. */
    public void mergePasswordAccountWith(final String email, final String password, String otpCode, final AuthMergeListener callback) {
        try {

            // convert objects to json data
            JSONObject jsonData = new JSONObject();
            // The email and password are added under the "password" auth key, the same way plugin
            // credentials are added under their own key.
            HashMap<String, String> auth = new HashMap<>();
            auth.put("password", password);
            auth.put("email", email);
            addDeepJSON(jsonData, "password", auth);

            // check for pro token
            if (otpCode != null) {
                jsonData.put("otp_code", otpCode);
            }

            // create request
            final String path = "/me/merge";
            Request.Builder req = getServerGateway().createJSONPOSTRequest(path, jsonData);
            getServerGateway().queueRequest(req, (json, e) -> {

                // check for errors
                if (e != null) {
                    callback.onComplete(null, e);
                    return;
                }

                // parse user response
                try {
                    JSONObject userObj = json.getJSONObject("user");
                    String uuid = userObj.getString("uuid");
                    callback.onComplete(uuid, null);
                } catch (JSONException e1) {
                    callback.onComplete(null, new RaveException(e1));
                }
            });
        } catch (JSONException e) {
            callback.onComplete(null, new RaveException(e));
        }
    }

    /** Merges the current account with a RAVE account based on the connect plugin provided. */
    public void mergeAccountWith(final RaveConnectPlugin plugin, String otpCode, final AuthMergeListener callback) {
        try {

            //** STEP 1: Build data for request object **//

            // helper objects
            JSONObject jsonData = new JSONObject();

            // account given will be RAVE itself
            if ("password".equals(plugin.getRaveAuthKey())) {
                HashMap<String, Object> dict = new HashMap<>();
                HashMap<String, String> user = new HashMap<>();
                user.put("uuid", MidaLor.getCurrentUser().getRaveId());
                HashMap<String, String> device = new HashMap<>();
                device.put("identifier", MidaLor.getDeviceId());
                dict.put("user", user);
                dict.put("device", device);
                addDeepJSON(jsonData, "rave", dict);
            } else {
                addDeepJSON(jsonData, plugin.getRaveAuthKey(), plugin.getRaveAuthDictionary());
            }

            // check for pro token
            if (otpCode != null) {
                jsonData.put("otp_code", otpCode);
            }

            //** STEP 2: send the request **//
            final String path = "/me/merge";
            Request.Builder req = getServerGateway().createJSONPOSTRequest(path, jsonData);
            getServerGateway().queueRequest(req, (json, e) -> {

                // check for errors
                if (e != null) {
                    callback.onComplete(null, e);
                    return;
                }

                // parse user response
                try {
                    JSONObject userObj = json.getJSONObject("user");
                    String uuid = userObj.getString("uuid");
                    callback.onComplete(uuid, null);
                } catch (JSONException e1) {
                    callback.onComplete(null, new RaveException(e1));
                }
            });
        } catch (JSONException e) {
            callback.onComplete(null, new RaveException(e));
        }
    }

    /**
     * Merges the current account with a RAVE account based on the provided RAVE id.
     *
     * @param raveId Given destination raveId to merge with.
     * @param deviceId Given deviceId to be used in the merge request
     * @param callback Result to be provided once the request is complete.
     */
    public void mergeAccountWith(String raveId, String deviceId, AuthMergeListener callback) {
        // Sends no Sid header override.
        mergeAccountWith(raveId, deviceId, null, callback);
    }
    /**
     * Merges the current account with a RAVE account based on the provided RAVE id.
     *
     * @param raveId   Given destination raveId to merge with.
     * @param deviceId Given deviceId to be used in the merge request
     * @param sid      Special optional param to be used in the request's Sid header.
     * @param callback Result to be provided once the request is complete.
     */
    public void mergeAccountWith(String raveId, String deviceId, String sid, AuthMergeListener callback) {
        JSONObject raveObject = null;
        try {
            // build data object
            JSONObject data = new JSONObject();
            raveObject = new JSONObject();
            JSONObject userObject = new JSONObject();
            JSONObject deviceObject = new JSONObject();

            // The nested objects are attached before they are filled. This works because
            // org.json's put keeps the object itself, so the later puts show up in the body.
            data.put("rave", raveObject);
            raveObject.put("user", userObject);
            raveObject.put("device", deviceObject);

            userObject.put("uuid", raveId);
            deviceObject.put("identifier", deviceId);

            // create request
            final String path = "/me/merge";
            Request.Builder req = getServerGateway().createJSONPOSTRequest(path, data);
            // A caller-supplied sid is set as the Sid header for this request only.
            if (sid != null) {
                req.header("Sid", sid);
            }
            getServerGateway().queueRequest(req, (json, e) -> {

                // check for errors
                if (e != null) {
                    callback.onComplete(null, e);
                    return;
                }

                // parse user id response
                try {
                    JSONObject userObj = json.getJSONObject("user");
                    String uuid = userObj.getString("uuid");
                    callback.onComplete(uuid, null);
                } catch (JSONException e1) {
                    callback.onComplete(null, new RaveException(e1));
                }
            });
        } catch (JSONException e) {
            callback.onComplete(null, new RaveException(e));
        }
    }

    /**
     * Registers a given deviceId with the user's account.
     *
     * @param deviceId Id of the device to be registered.
     * @param callback The callback to be invoked upon completing the current request.
     */
    public void registerDeviceId(String deviceId, RaveCompletionListener callback) {
        try {
            // Create data object
            JSONObject data = new JSONObject();
            JSONObject deviceObject = new JSONObject();

            data.put("device", deviceObject);

            // The device name is always "Android " plus the model. A null model gives "Android ".
            deviceObject.put("identifier", deviceId)
                    .put("name", "Android " + (Build.MODEL == null ? "" : Build.MODEL));

            final String path = "/me/device";
            Request.Builder req = getServerGateway().createJSONPOSTRequest(path, data);
            getServerGateway().queueRequest(req, (json, e) -> {

                // check for errors
                if (e != null) {
                    // Codes 205 and 449 are reported as success, with a null error. All other
                    // codes are passed through.
                    int errorCode = e.getErrorCode();
                    // these error codes are treated as success
                    if (errorCode == 205 || errorCode == 449) {
                        callback.onComplete(null);
                    } else {
                        callback.onComplete(e);
                    }
                    return;
                }

                // Return null via the callback since there are no
                // errors when registering the incoming deviceId.
                callback.onComplete(null);
            });
        } catch (JSONException e) {
            callback.onComplete(new RaveException(e));
        }
    }

    // callback types

    public interface AuthUserListener {
        /**
         * Exactly one of user and e is non-null.
         */
        void onComplete(User user, RaveException e);
    }

    public interface AuthSidListener {
        /**
         * On success sessionId is set and e is null. On failure sessionId is null.
         */
        void onComplete(String sessionId, RaveException e);
    }

    public interface AuthConnectStateListener {
        /**
         * On failure the first three arguments are all null.
         */
        void onComplete(User authUser, Collection<String> changedFields, RaveConnectPlugin.ConnectState connectState, RaveException e);
    }

    public interface AuthMergeListener {
        /**
         * userId is the uuid of the "user" object in the merge response. It is null on failure.
         */
        void onComplete(String userId, RaveException e);
    }
}
