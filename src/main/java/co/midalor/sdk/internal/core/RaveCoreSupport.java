package co.midalor.sdk.internal.core;

import android.content.Context;
import android.text.format.Time;

import androidx.annotation.NonNull;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.internal.IOperationManager;
import co.midalor.sdk.internal.RaveSafeCallbackExecutor;
import co.midalor.sdk.internal.RaveSystemManager;
import co.midalor.sdk.internal.core.auth.RaveMetaUser;
import co.midalor.sdk.internal.dao.DaoSession;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.sdk.internal.net.action.v2.enums.UserKind;
import co.midalor.util.logger.RaveLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This base class provides support code for the various Core classes
 * in Rave.  Various useful utility methods are hosted here, helping
 * where convenient dispatching relevant information.
 * <p>
 * It also holds a rave {@link Context}, required for the internal
 * operations and operation manager. 
 */
public abstract class RaveCoreSupport implements RaveCoreManager {
    
    /** Logging tag */
    private static final String TAG = "RaveCoreSupport";
    
    /** Map of third-party source strings to first-party strings */
    private static final HashMap<String, String> clientToServerSources;
    
    /** Map of first-party source strings to third-party strings */
    private static final HashMap<String, String> serverToClientSources;
    
    // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    
    static {
        // These two maps must stay exact inverses, or a round trip through toServerSource and
        // fromServerSource changes the name. Keys are case-sensitive, and an unknown name maps to
        // null.
        clientToServerSources = new HashMap<String,String>();
        clientToServerSources.put("Facebook", "facebook");
        clientToServerSources.put("Google", "google");
        
        serverToClientSources = new HashMap<String, String>();
        serverToClientSources.put("facebook", "Facebook");
        serverToClientSources.put("google", "Google");
    }

    // >>>>>> Members 

    private Context context;
    
    // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    public RaveCoreSupport (Context context) {
        this.context = context;
    }

    /**
     * Called on initialization.  Subclasses should reinitalize any dependencies
     * with needed information.
     */
    @Override
    public void onRaveInit (RaveCompletionListener completionListener) {
    }
    
    /**
     * Set the active rave context
     * @param context {@link Context}
     */
    @Override
    public void setContext (Context context) {
        // This replaces the context given to the constructor. getContext returns whichever was set
        // last.
        this.context = context;
    }
    
    /**
     * Retrieve the previously set context
     * @return {@link Context} or null
     */
    protected Context getContext () {
        return this.context;
    }

    /**
     * The session is looked up on every call rather than held, so it follows the current manager.
     */
    protected DaoSession getDaoSession () {
        return MidaLor.getManager().getMediator().getDaoSession();
    }

    /**
     * Encapsulate a callback for an Operatin Manager, setting up
     * conversions as needed to trigger a completion listener.
     * @param tag The identifying tag for the operation
     * @param _completionListener The completion listener to receive the results.
     * @return {@link IOperationManager.IOperationCallback}
     */
    protected IOperationManager.IOperationCallback createCompletionCallback(
            String tag, final RaveCompletionListener _completionListener) {
        // The wrapped listener is guarded by RaveSafeCallbackExecutor under the given tag. Both
        // paths below go through it.
        final RaveCompletionListener safeListener =
                RaveSafeCallbackExecutor.safeExecuteOnSameThread(tag, _completionListener);
        final IOperationManager.IOperationCallback callback = new IOperationManager.IOperationCallback() {
            @Override
            public void publishResult (int operationCode, Object result) {
                // The operation's result object is dropped; success is reported as a null error.
                safeListener.onComplete(null);
            }
            @Override
            public void error (int operationCode, String errorMessage) {
                // The operation code becomes the exception's code.
                safeListener.onComplete(RaveException.exception(operationCode, errorMessage));
            }
        };
        return callback;
    }

    // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    
    protected class UserParseResult {
        public User user;
        public Collection<String> changeSet;
    }

    // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    
    /**
     * Convert a device source to a server source.
     * @param source client-side source name
     * @return server-side source name, or null if unknown
     */
    protected static String toServerSource(String source) {
        return clientToServerSources.get(source);
    }
    
    protected static String fromServerSource(String source) {
        return serverToClientSources.get(source);
    }

    protected static RaveServerGateway getServerGateway () {
        return MidaLor.getManager().getServerGateway();
    }
    


    /**
     * Validate a string for length.
     * @param fieldName Name of field to contain in error message, if validation fails.
     * @param value Field value
     * @param minLength minimum position length
     * @param maxLength maximum position length
     * @return null if the field was ok
     * 
     * @hide
     */
    protected static RaveException validateStringLength(
            String fieldName, String value, int minLength, int maxLength) {
        // A null value passes, and both bounds are inclusive. With min 3 and max 5, "ab" is too
        // short, "abc" and "abcde" pass, and "abcdef" is too long.
        if (value != null) {
            if (value.length() < minLength) {
                return new RaveException(fieldName + " is too short - must be between "
                        + minLength + " and " + maxLength);
            } else if (value.length() > maxLength) {
                return new RaveException(fieldName + " is too long - must be between "
                        + minLength + " and " + maxLength);
            }
        }
        return null;
    }
    
    // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    
    /**
     * Convert a date to a date string we can send to whatever server we are talking to
     * @param date field to convert.
     * @return date as a string
     * 
     * @hide
     */
    public static String toServerDate(final Date date) {
        final Time time = new Time();
        time.set(date.getTime());
        // The zone switches to UTC before formatting, so the string carries UTC whatever the
        // device zone is.
        time.switchTimezone("UTC");
        return time.format3339(false);
    }
    
    /**
     * Convert server-side text date to a java date.
     */
    public static Date fromServerDate(final String serverDate) {
        Date date = null;
        // "1900-01-01" is treated like a missing date and yields null.
        if (serverDate != null && !serverDate.equals("1900-01-01")) {
            Time time = new Time();
            // parse3339 returns true when the parsed value is in UTC; only then is it moved to the
            // device zone. A date-only value keeps the device zone and becomes local midnight.
            boolean parsed = time.parse3339(serverDate);
            if (parsed) {
                time.switchTimezone(TimeZone.getDefault().getID());
            }
            date = new Date(time.toMillis(false));
        }
        return date;
    }
    

 // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    /**
     * Save user data to the current user
     * @param newUser the current user data to save
     * @param changeSet a list of the properties that have changed
     * @param supportArbitraryUserNames true to also compare the third-party id
     */
    protected void saveToCurrentUser(User newUser, Collection<String> changeSet,
            boolean supportArbitraryUserNames) {
        
        User oldUser = null;
        RaveMetaUser metaUser = ((RaveCoreAuthentication)MidaLor.authenticationManager).getMetaUser();
        String oldUuid = (metaUser != null) ? metaUser.getRaveId() : null;
        
        // The stored user is compared again when the caller passes no change set, or when the
        // incoming uuid differs from the meta user's raveId. In that second case a caller's change
        // set would describe a different account. newUser must carry a non-null uuid, because its
        // getUuid() is dereferenced here. With no previous raveId, oldUser stays null and every
        // non-null field of newUser counts as changed.
        if ( changeSet == null || !newUser.getUuid().equals(oldUuid) ) {
            if ( oldUuid != null ) {
                oldUser = MidaLor.getManager().getMeManager().getCache().loadUserByUuid(oldUuid);
                if ( oldUser != null ) {
                    oldUser.refresh();
                }
            }
            
            // This comparison must stay before saveUser below. Saving first would make the cached
            // copy match newUser, and the change set would come out empty.
            changeSet = getChangedUserKeys(oldUser, newUser, supportArbitraryUserNames);
        }
        
        MidaLor.getManager().getMeManager().getCache()
                .saveUser(UserKind.ACTIVE, newUser);
        ((RaveCoreAuthentication)MidaLor.authenticationManager).onUserUpdated(newUser, null);
        
        // Listeners hear about a change only when at least one key differs. The user has already
        // been saved and reported to authentication either way.
        if ( ! changeSet.isEmpty() ) {
            ((RaveCoreUsers)MidaLor.usersManager).fireUserDataChanged(changeSet);
        }
        
    }
    
    private Collection<String> getChangedUserKeys( User oldUser, User newUser, boolean fSupportArbitraryUserNames ) {
        HashSet<String> changedKeys = new HashSet<String>();
        addKeyIfNotEqual("username", changedKeys, (oldUser != null) ? oldUser.getUsername() : null, newUser.getUsername());
        addKeyIfNotEqual("displayName", changedKeys, (oldUser != null) ? oldUser.getDisplayName() : null, newUser.getDisplayName());
        addKeyIfNotEqual("email", changedKeys, (oldUser != null) ? oldUser.getEmail() : null, newUser.getEmail());
        addKeyIfNotEqual("raveId", changedKeys, (oldUser != null) ? oldUser.getUuid() : null, newUser.getUuid());
        addKeyIfNotEqual("realName", changedKeys, (oldUser != null) ? oldUser.getName() : null, newUser.getName());
        addKeyIfNotEqual("twoFactorEnabled", changedKeys, (oldUser != null) ? oldUser.getTwoFactorEnabled() : null, newUser.getTwoFactorEnabled());
        addKeyIfNotEqual("facebookId", changedKeys, (oldUser != null) ? oldUser.getFbUid() : null, newUser.getFbUid());
        addKeyIfNotEqual("googleId", changedKeys, (oldUser != null) ? oldUser.getGoogleUid() : null, newUser.getGoogleUid());
        // thirdPartyId counts toward the change set only when the caller asks for it. parseUser
        // always tracks it when the key is present.
        if ( fSupportArbitraryUserNames )
            addKeyIfNotEqual("thirdPartyId", changedKeys, (oldUser != null) ? oldUser.getThirdPartyId() : null, newUser.getThirdPartyId());
        
        addKeyIfNotEqual("accountState", changedKeys, (oldUser != null) ? oldUser.getState() : null, newUser.getState());
        
        
        addKeyIfNotEqual("gender", changedKeys, (oldUser != null) ? oldUser.getGender() : null, newUser.getGender());
        addKeyIfNotEqual("pictureURL", changedKeys, (oldUser != null) ? oldUser.getPImageUrl() : null, newUser.getPImageUrl());
        // isGuest is derived from state rather than stored. A missing old user counts as false, so
        // a new "anonymous" user adds isGuest (false vs true), while a new "active" user does not.
        addKeyIfNotEqual("isGuest", changedKeys, (oldUser != null) ? ("anonymous".equals(oldUser.getState())) : false, ("anonymous".equals(newUser.getState())) );
        addKeyIfNotEqual("birthdate", changedKeys, (oldUser != null) ? oldUser.getBirthdate() : null, newUser.getBirthdate());
        return changedKeys;
    }

    // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    
    /**
     * Chedk if Rave is fully initialized.
     * @throws RuntimeException if Rave is not running
     * @throws RuntimeException if Rave is not initialized. 
     */
    protected static void assertInitialized () {
        // Unlike assertSystemStarted, this treats a null manager as not initialized. It also
        // requires the internal initialized flag.
        if ( MidaLor.getManager() == null || ! RaveSystemManager.isInitializedInternal() ) {
            throw new RuntimeException(
                "Rave is not initialized.  You must call MidaLor.initializeRave()"
                + " first.  Check for errors if you already attempted initialization.");
        }
    }
    
    /**
     * Check if Rave has been started.
     * @throws RuntimeException if Rave is not running
     */
    protected static void assertSystemStarted () {
        try {
            // The return value is ignored. Only the RuntimeException from getManager() signals
            // that Rave has not started.
            MidaLor.getManager();
        }
        catch ( RuntimeException ex ) {
            throw new RuntimeException(
                    "Rave has not yet been started.  You must call MidaLor.initializeRave()"
                    + " first.  Check for errors if you already attempted initialization.");
            
        }
    }
    
    // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    
    /**
     * Retrieve a string value from the well, if present.
     * @param dest destination JSON object
     * @param name identifying name for the field.
     * @return null if the value is not present in the destination object
     * @throws JSONException wrapping internal JSON exception.
     */
    protected String getJSONString (JSONObject dest, String name) throws JSONException {
        // isNull is true both for an absent key and for an explicit JSON null, so both return
        // null. getString turns a non-string value into its text.
        if ( dest.isNull(name) ) {
            return null;
        } else {
            return dest.getString(name);
        }
    }

    /**
     * Retrieve a Boolean value from the well, if present.
     * @param dest destination JSON object
     * @param name identifying name for the field.
     * @return null if the value is not present in the destination object
     * @throws JSONException wrapping internal JSON exception.
     */
    protected Boolean getJSONBoolean (JSONObject dest, String name) throws JSONException {
        if ( dest.isNull(name) ) {
            return null;
        } else {
            return dest.getBoolean(name);
        }
    }


    /**
     * URL escape a string
     */
    protected String urlEncode (String unEncoded) {
        try {
            // This uses form encoding, so "a b&c" becomes "a+b%26c". UTF-8 is a charset every Java
            // platform must support, so the fallback below returns the input unencoded only in
            // theory.
            return URLEncoder.encode(unEncoded, "UTF-8");
        }
        catch (UnsupportedEncodingException ex) {
            RaveLog.e(TAG, "UnsupportedEncodingException", ex);
            return unEncoded;
        }
    }
    

    // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    
    /**
     * The contact's id for a plugin. Contacts built by plugins hold it under the lowercase source
     * name.
     */
    protected static String externalIdOf(RaveContact contact, String pluginKeyName) {
        String id = contact.getExternalIds().get(pluginKeyName);
        return id != null ? id : contact.getExternalIds().get(pluginKeyName.toLowerCase());
    }

    /**
     * Create a proper exception for a failing result 
     * @param resultCode displayed error code
     * @param message error message.
     * @return {@link RaveException} or subclass.  Never null.
     */
    public static RaveException createException(int resultCode, String message) {
        final RaveException ex;
        
        // code 3 is a network failure
        if (resultCode == RaveException.ERROR_CODE_NO_NETWORK) {
            ex = new RaveNoNetworkException(message);
        }
        else {
            ex = RaveException.exception(resultCode, message);
        }
        return ex;
    }

    
    // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    
    /**
     * Parse a user into the current user.
     * @param userData {@link JSONObject} with the user's raveId
     * @return the parsed user and the set of changed fields
     * @throws JSONException
     */
    protected UserParseResult parseIntoCurrentUser( JSONObject userData ) throws JSONException {
        
        final String raveId = userData.optString("uuid");
        final User user;
        // optString yields "" for a missing key, so emptiness rather than null marks "no uuid".
        if ( ! raveId.isEmpty() ) {
            user = MidaLor.getManager().getMeManager()
                    .getCache().loadUserByUuid( raveId );
            if ( user == null ) {
                // We SHOULD have a user, actually, but we don't for some reason.
                // Log an error but otherwise don't worry about it - it will fail later
                RaveLog.w(TAG, "Unexpected UUID to parse: " + raveId);
                // An unknown uuid parses into a blank User. Every field present in the JSON then
                // compares against null and lands in the change set.
                return parseUser( new User(), userData);
            }
        }
        else {
            // No uuid in the data, so parse into a fresh user
            
            return parseUser( new User(), userData);
        }
        
        return parseUser( user, userData );
    }

    // Helpers for parsing user info
    
    private String parseUserStringWithCompare(
            String oldValue, JSONObject json, String jsonParam,
            String javaProp, Collection<String> changeSet)
            throws JSONException {
        String newValue = getJSONString(json, jsonParam);
        
        addKeyIfNotEqual(javaProp, changeSet, oldValue, newValue);
        
        return newValue;
    }
    
    private Boolean parseUserBooleanWithCompare(
            Boolean oldValue, JSONObject json, String jsonParam,
            String javaProp, Collection<String> changeSet)
            throws JSONException {
        Boolean newValue = getJSONBoolean(json, jsonParam);
        
        addKeyIfNotEqual(javaProp, changeSet, oldValue, newValue);
        
        return newValue;
    }
    
    /**
     * Parse an incoming JSON user structure into an {@link User} instance.
     * @param into destination user 
     * @param inputJSON JSON user data from the server
     * @return changed user fields
     * @throws JSONException
     */
    protected UserParseResult parseUser(User into, JSONObject inputJSON) throws JSONException {
        Collection<String> changeSet = new HashSet<String>();
        
        if ( inputJSON.has("birthdate") ) {
             Date newDate = fromServerDate( getJSONString(inputJSON, "birthdate") );
             // Birthdate is compared as a parsed Date, not as text, so two strings for the same
             // instant do not count as a change.
             addKeyIfNotEqual("birthdate", changeSet,into.getBirthdate(),newDate);
             into.setBirthdate( newDate );
        }
        
        // created_at, is_confirmed, source ids, updated_at, tw_uid, gp_uid and username_state are
        // stored without change tracking. They never appear in the change set.
        if ( inputJSON.has("created_at") ) {
            into.setCreateAt( fromServerDate( getJSONString(inputJSON, "created_at") ) );
        }

        if ( inputJSON.has("display_name") ) {
            into.setDisplayName( parseUserStringWithCompare(into.getDisplayName(), inputJSON, "display_name", "displayName", changeSet) );
        }
        
        if ( inputJSON.has("email") ) {
            into.setEmail( parseUserStringWithCompare(into.getEmail(), inputJSON, "email", "email", changeSet) );
        }
        
        if ( inputJSON.has("fb_uid") ) {
            into.setFbUid( parseUserStringWithCompare(into.getFbUid(), inputJSON, "fb_uid", "facebookId", changeSet) );
        }
        
        if ( inputJSON.has("gender") ) {
            into.setGender( parseUserStringWithCompare(into.getGender(), inputJSON, "gender", "gender", changeSet) );
        }
        
        if ( inputJSON.has("google_uid") ) {
            into.setGoogleUid( parseUserStringWithCompare(into.getGoogleUid(), inputJSON, "google_uid", "googleId", changeSet) );
        }
        
        if ( inputJSON.has("is_confirmed") ) {
            into.setIsConfirmed( inputJSON.getBoolean("is_confirmed") );
        }
        
        if ( inputJSON.has("has_otp") ) {
            into.setTwoFactorEnabled( parseUserBooleanWithCompare(into.getTwoFactorEnabled(), inputJSON, "has_otp", "twoFactorEnabled", changeSet) );
        }
        
        if ( inputJSON.has("name") ) {
            into.setName( parseUserStringWithCompare(into.getName(), inputJSON, "name", "realName", changeSet) );
        }
        
        if ( inputJSON.has("profile_image_url") ) {
            into.setPImageUrl( parseUserStringWithCompare(into.getPImageUrl(), inputJSON, "profile_image_url", "pictureURL", changeSet) );
        }
        
        if ( inputJSON.has("source_game_id") ) {
            into.setSourceGameId( getJSONString(inputJSON, "source_game_id") );
        }
        
        if ( inputJSON.has("source_publisher_id") ) {
            into.setSourcePublisherId( getJSONString(inputJSON, "source_publisher_id") );
        }
        
        if ( inputJSON.has("state") ) {
            String newState = parseUserStringWithCompare(into.getState(), inputJSON, "state", "accountState", changeSet );
            // These checks read the previous state, so setState must stay after them. Any first
            // state marks isGuest. After that, isGuest is marked only when the old state was null
            // or "anonymous" and the new one is not. A move from another state into "anonymous"
            // marks only accountState.
            if ( into.getState() == null && newState != null )
                changeSet.add("isGuest");   // Never been an anonymous before, but now here we are
            else if ( "anonymous".equals(into.getState()) && ! "anonymous".equals(newState) )
                changeSet.add("isGuest");
            into.setState( newState );
        }
        
        if ( inputJSON.has("updated_at") ) {
            into.setUpdateAt( fromServerDate( getJSONString(inputJSON, "updated_at") ) );
        }
        
        if ( inputJSON.has("third_party_id") ) {
            into.setThirdPartyId( parseUserStringWithCompare(into.getThirdPartyId(), inputJSON, "third_party_id", "thirdPartyId", changeSet) );
        }
        
        if ( inputJSON.has("tw_uid") ) {
            into.setTwUid( getJSONString(inputJSON, "tw_uid") );
        }
        
        if ( inputJSON.has("gp_uid") ) {
            into.setGplusUid( getJSONString(inputJSON, "gp_uid") );
        }
        
        if ( inputJSON.has("username") ) {
            into.setUsername( parseUserStringWithCompare(into.getUsername(), inputJSON, "username", "username", changeSet) );
        }
        
        if ( inputJSON.has("username_state") ) {
            into.setUsernameState( getJSONString(inputJSON, "username_state") );
        }
        
        if ( inputJSON.has("uuid") ) {
            into.setUuid( parseUserStringWithCompare(into.getUuid(), inputJSON, "uuid", "raveId", changeSet) );
        }
        
        final UserParseResult result = new UserParseResult();
        result.changeSet = changeSet;
        result.user = into;
        return result;
    }

    protected void addKeyIfNotEqual(String fieldName, Collection<String> changeSet, Object oldValue, Object newValue) {
        // The comparison is null-safe: two nulls are equal, and a null on one side only is a
        // change. Otherwise equals decides, so Dates compare by instant and Booleans by value.
        if ( oldValue == null && newValue == null ) return;
        if ( newValue == null || oldValue == null ) changeSet.add(fieldName);
        else
            if ( ! oldValue.equals( newValue ) ) changeSet.add(fieldName);
    }
    
    /**
     * Validate a rave id.
     * @param fieldName name of the field to use when returning an error
     * @param value value to validate
     * @param completionListener listener to receive any generated error.
     * @return true if the field contents were valid, false if invalid and error was reported
     */
    protected boolean validateRaveId (
            String fieldName, String value, @NonNull RaveCompletionListener completionListener) {
        // A null id counts as valid. Only a non-null value is checked.
        if (value == null) {
            return true;
        }
        else if ( ! value.toLowerCase().matches("[a-f0-9]{32}") ) {
            completionListener.onComplete(
                new RaveException(700, fieldName + " must be 32 character hex"));
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Validate a field is not null or empty
     * @param fieldName name of the field to use when returning an error
     * @param value value to validate
     * @param completionListener listener to receive any generated error.
     * @return true if the field contents were valid, false if invalid and error was reported
     */
    protected boolean validateNotNullOrEmpty (
            String fieldName, String value, RaveCompletionListener completionListener) {
        // A null value is reported as "may not be null", not as empty. Only one error reaches the
        // listener per call.
        if (false == validateNotNull(fieldName, value, completionListener)) {
            return false;
        }
        else if ("".equals(value)) {
            completionListener.onComplete(
                new RaveException(700, fieldName + " may not be empty"));
            return false;
        }
        else {
            return true;
        }
    }
    
    /**
     * Validate a field is not null
     * @param fieldName name of the field to use when returning an error
     * @param value value to validate
     * @param completionListener listener to receive any generated error.
     * @return true if the field contents were valid, false if invalid and error was reported
     */
    protected boolean validateNotNull (String fieldName, Object value, RaveCompletionListener completionListener) {
        if (value == null) {
            completionListener.onComplete(
                new RaveException(700, fieldName + " may not be null"));
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Take a text-data tree of data in a map (direct objects and map objects) and repackage it into JSON data with
     * sub-objects.
     * @param json object to be output
     * @param name override for the name
     * @param src source data map
     * @throws JSONException
     */
    @SuppressWarnings("unchecked")
    protected void addDeepJSON( JSONObject json, String name, Map<String,?> src ) throws JSONException {
        // Nested maps become nested JSONObjects, and other values are put as they are. For
        // example, {"a": {"b": 1}} under name "x" adds "x": {"a": {"b": 1}}. An existing key
        // called name in json is replaced.
        JSONObject obj = new JSONObject();
        Object val;
        for ( String key : src.keySet() ) {
            val = src.get(key);
            if (val instanceof Map)
                addDeepJSON(obj, key, (Map<String, ?>)val);
            else
                obj.put(key, val);
        }
        json.put(name, obj);
    }

}
