package co.midalor.sdk.internal;

import android.content.Context;
import android.text.TextUtils;

import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.internal.cal.CALBroadcastSupport;
import co.midalor.util.logger.RaveLog;

import java.util.regex.Pattern;

/**
 * This class is responsible for cross app login functionality.
 */
public class RaveCrossAppLoginManager {

    private static final String TAG = "RaveCrossAppLoginManager";

    public static class CALData {
        public String server = "";
        public String username = "";
        public String uuid = "";
        public String displayName = "";
        public boolean isAnonymous = true;
        public boolean twoFactorEnabled = false;
        public long lastModified = 0;
        public String app = "";

        /**
         * lastModified is left out of both hashCode and equals, so records that differ only in
         * write time compare equal.
         */
        @Override
        public int hashCode() {
            int hash = 1;
            hash = hash * 31 + server.hashCode();
            hash = hash * 31 + username.hashCode();
            hash = hash * 31 + displayName.hashCode();
            hash = hash * 31 + uuid.hashCode();
            hash = hash * 31 + (isAnonymous ? 1 : 0);
            hash = hash * 31 + (twoFactorEnabled ? 1 : 0);
            hash = hash * 31 + app.hashCode();
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof CALData)) {
                return false;
            }
            CALData d = (CALData) obj;
            // A null field on this object matches any value in the other object.
            if (server != null && !server.equals(d.server)) {
                return false;
            }
            if (username != null && !username.equals(d.username)) {
                return false;
            }
            if (displayName != null && !displayName.equals(d.displayName)) {
                return false;
            }
            if (uuid != null && !uuid.equals(d.uuid)) {
                return false;
            }
            if (isAnonymous != d.isAnonymous) {
                return false;
            }
            if (twoFactorEnabled != d.twoFactorEnabled) {
                return false;
            }
            if (app != null && !app.equals(d.app)) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return String.format(
                "{uuid:%s, username:%s, displayName:%s, anon:%b, twoFactor:%b, server:%s, mod:%d, app:%s",
                uuid, username, displayName, isAnonymous, twoFactorEnabled, server, lastModified,
                app
            );
        }
    }

    /**
     * Inherits equals and hashCode, so needsNewSID and noPermission play no part in equality.
     */
    public static class CALResult extends CALData {
        public boolean needsNewSID;
        public boolean noPermission;
    }

    private CALBroadcastSupport calSupport;

    public RaveCrossAppLoginManager(Context context) {
        calSupport = new CALBroadcastSupport(context);
    }

    // Allows the context used for CAL broadcasts to be replaced.
    public void setContext(Context context) {
        calSupport.setContext(context);
    }

    // Reads the shared CAL data and converts it into a result for the current session.
    public CALResult update(String uuid, RaveUser.RaveUserState state, boolean wasDeferred) {

        // This is the result when CAL is disabled or the shared data is unusable: needsNewSID
        // false, isAnonymous true, empty uuid.
        CALResult result = new CALResult();

        if (RaveSettings.getAsBoolean(RaveSettings.General.AutoCrossAppLogin)) {
            CALData data = null;
            {
                data = calSupport.readCALData();
            }

            if (data != null && !TextUtils.isEmpty(data.uuid)) {

                // The shared UUID must be exactly 32 ASCII letters or digits. Any other length or
                // character rejects the whole record.
                if (Pattern.matches("[0-9a-zA-Z]{32}", data.uuid)) {
                    RaveLog.d(TAG, "Using CAL data");
                    result = toResult(uuid, state, data, wasDeferred);
                } else {
                    RaveLog.e(TAG, "Ignoring Invalid CAL UUID:" + data.uuid);
                }
            }
        }
        return result;
    }

    // Private Methods of note
    // When a session is created, if CAL is enabled, then it must fetch remote CAL data and set the
    // cross-app login data as follows:
    // 1. if the current login session uuid is empty and the cal uuid is not, use it
    // 2. if the current login session uuid matches the cal uuid, then do nothing.
    // 3. if we have a better auth state (ie - login), then set the shared value
    // 4. if we are anon/unverified, and there is an uncompleted deferred CAL call and the cal data
    // is anon, and the UUIDs are different, auto-merge

    private CALResult toResult(String uuid, RaveUser.RaveUserState state, CALData calData,
    boolean wasDeferred) {
        // server and app are not copied, so they stay empty in the result.
        CALResult result = new CALResult();

        result.username = calData.username;
        result.displayName = calData.displayName;
        result.uuid = calData.uuid;
        result.isAnonymous = calData.isAnonymous;
        result.twoFactorEnabled = calData.twoFactorEnabled;

        // 1. if the current login session uuid is empty and the cal uuid is not, use it
        if (TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(calData.uuid)) {
            RaveLog.d(TAG, "Cross app login enabled - shared uuid is " + calData.uuid);
            result.needsNewSID = true;
        } else if (uuid != null && uuid.equals(calData.uuid)) {
            // 2. if the current login session uuid matches the cal uuid, then do nothing.
            result.needsNewSID = false;
        } // 3. if we have a better auth state (ie - login)
        else if (hasBetterState(state, calData.isAnonymous)) {
            RaveLog.d(TAG, "Cross app login enabled - shared uuid is " + calData.uuid);
            result.needsNewSID = true;
        } // 4. if we are anon/unverified, and there is an uncompleted deferred CAL call and the
        // cal data is anon, and the UUIDs are different, auto-merge
        else if (shouldCALDeferred(state, calData.isAnonymous, uuid, calData.uuid, wasDeferred)) {
            RaveLog.d(TAG, "Cross app login enabled - shared uuid is " + calData.uuid);
            result.needsNewSID = true;
        } else {
            result.needsNewSID = false;
        }
        return result;
    }

    private boolean hasBetterState(RaveUser.RaveUserState currentState, boolean isCalDataAnon) {
        String calMode = RaveSettings.get(RaveSettings.General.CALMode);

        // In "subscription" mode this is always true, so any shared UUID that differs from the
        // session's requests a new SID. Otherwise it is true only when the session is not
        // AUTHENTICATED and the shared data is not anonymous. CALMode must be non-null.
        return (calMode.equals("subscription") || (currentState !=
            RaveUser.RaveUserState.AUTHENTICATED && !isCalDataAnon
        ));
    }

    private boolean shouldCALDeferred(RaveUser.RaveUserState currentState, boolean isCalDataAnon,
    String uuid, String calUuid, boolean wasDeferred) {
        boolean mergeAnonOnDeferredCal =
            (RaveSettings.getAsBoolean(RaveSettings.Android.MergeAnonOnDeferredCAL));

        // uuid is non-empty here. An empty session uuid always takes rule 1 in toResult, because
        // the shared uuid was already validated as non-empty.
        return
            (wasDeferred
                && mergeAnonOnDeferredCal
                && currentState == RaveUser.RaveUserState.ANONYMOUS
                && isCalDataAnon
                && !uuid.equals(calUuid)
            );
    }

    // The save call is special - it must always be a no-op if Auto Cross-App login is disabled
    // When a user is logged in
    //      If there is no CAL data - force write
    //      If there is CAL data, with anon data, but currently we have authenticated - force write
    //      If there is CAL data with valid UUID - force write
    // When a user is anon/unverified
    //      If there is a valid, remote UUID event before we've authenticatd, do not write
    public void save(Context context, String userName, String displayName, String uuid,
    RaveUser.RaveUserState state, boolean twoFactorEnabled) {

        if (RaveSettings.getAsBoolean(RaveSettings.General.AutoCrossAppLogin)) {
            actuallySave(context, userName, displayName, uuid, state, twoFactorEnabled);
        }
    }

    // Saves the actual physical CAL data.
    private void actuallySave(Context context, String userName, String displayName, String uuid,
    RaveUser.RaveUserState state, boolean twoFactorEnabled) {

        // Reads the shared record with wasDeferred false. Only its uuid and isAnonymous are used
        // below.
        CALResult result = this.update(uuid, state, false);

        // When a user is anon/unverified
        //      If there is a valid, remote UUID event before we've authenticatd, do not write
        if (state != RaveUser.RaveUserState.AUTHENTICATED
            && !result.isAnonymous && !TextUtils.isEmpty(result.uuid)) {

            String mode = RaveSettings.get(RaveSettings.General.CALMode);
            // Only "default" mode stops an unauthenticated session from overwriting a
            // non-anonymous shared record. In other modes the write always happens.
            if (mode.equals("default")) {
                return;
            }
        }
        //If we made it here, then we are writing the CAL Data
        CALData data = new CALData();
        data.server = RaveSettings.get(RaveSettings.General.ServerURL);
        data.username = userName;
        data.displayName = displayName;
        data.uuid = uuid;
        // Only ANONYMOUS is stored as anonymous. Other non-authenticated states are written as
        // non-anonymous.
        data.isAnonymous = state == RaveUser.RaveUserState.ANONYMOUS;
        data.twoFactorEnabled = twoFactorEnabled;
        data.lastModified = System.currentTimeMillis();
        // Records which app wrote the data, using the application context's package name.
        data.app = context.getApplicationContext().getPackageName();

        calSupport.writeCALData(data);
    }

    // Clears the shared CAL state when the user logs out.
    public void logOut() {
        if (RaveSettings.getAsBoolean(RaveSettings.General.AutoCrossAppLogin)) {
            calSupport.logOut();
        }
    }

    /**
     * Unlike logOut, this clears the data regardless of AutoCrossAppLogin.
     */
    public void clearCALData() {
        calSupport.clearCALData();
    }

    // Returns true if time1 is greater than or epsilon close to time2.
    public static boolean isNewerWithEpsilon(long time1, long time2) {

        // Example: with time2 = 10000, any time1 from 8000 upward gives true, and 7999 gives
        // false.
        final long epsilon = 2000L; // in milliseconds
        return ((time2 - epsilon) <= time1);
    }
}
