/*
 * Connects the device phonebook as a friend source without a server login: the token is a fixed
 * marker string cached under the plugin's key once READ_CONTACTS is granted, and its presence
 * alone decides readiness. initialize must run first, because it stores the context used for
 * permission checks and contact queries, and it moves a legacy per-user contacts flag into the
 * token cache. syncFriends queries contacts asynchronously and posts any it finds to the contacts
 * manager, saving the sync date only on success. logOut removes the cached token.
 */
package co.midalor.sdk.internal.plugin;

import android.Manifest;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;

import androidx.annotation.NonNull;

import co.midalor.sdk.RaveCanceledException;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.connect.RaveConnectPluginBase;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.internal.RavePermissionManager;
import co.midalor.sdk.internal.util.PhoneBookContactsHelper;
import co.midalor.util.logger.RaveLog;

import java.util.List;

public class RavePhonebookConnectPlugin extends RaveConnectPluginBase {
    private static final String TAG = "RavePhonebookConnectPlugin";

    private static final String TOKEN_KEY = "Phonebook";
    private static final String TOKEN = "PhonebookToken";

    private Context context;

    @Override
    public String getKeyName() {
        return TOKEN_KEY ;
    }

    @Override
    public String getDisplayName() {
        return "Phonebook";
    }

    @Override
    public void initialize(Context context) {
        super.initialize(context);
        this.context = context;

        // Migrate a legacy contacts status into the token cache
        if (null != MidaLor.getCurrentUser()) {
            // The legacy flag is a boolean keyed by the current user's Rave ID; a missing entry
            // reads as false and nothing is migrated.
            SharedPreferences lastSyncPreferences = context.getSharedPreferences("contacts_status", Context.MODE_PRIVATE);
            boolean readyForPhoneTokens = lastSyncPreferences.getBoolean(MidaLor.getCurrentUser().getRaveId(), false);

            // If the user was connected add the token to the cache
            if (readyForPhoneTokens) {
                RaveLog.d(TAG, "Migrating token cache for Phonebook");
                // The clear below drops the whole contacts_status file, entries for other IDs
                // included, and apply writes it asynchronously.
                cacheToken(TOKEN_KEY, TOKEN);

                // Clean up any existing contacts status
                lastSyncPreferences.edit().clear().apply();
            }
        }
    }

    @Override
    public void getNewToken(@NonNull final RaveCompletionListener listener) {
        if (!RavePermissionManager.checkPermission(context, Manifest.permission.READ_CONTACTS)) {
            // The result arrives later through the callback, and an empty grantResults array, as
            // after a dismissed prompt, counts as denial and completes with RaveCanceledException.
            RavePermissionManager.requestPermission(MidaLor.getManager().getCurrentActivity(), Manifest.permission.READ_CONTACTS, (permissions, grantResults) -> {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // For phone-token plugin there's no need to do a server roundtrip so return the token immediately.
                    final String token = TOKEN;
                    cacheToken(TOKEN_KEY, token);

                    listener.onComplete(null);
                } else {
                    listener.onComplete(new RaveCanceledException("Permission denied"));
                }
            });
        } else {
            // For phone-token plugins there's no need to do a server roundtrip so return the token immediately.
            final String token = TOKEN;
            // With the permission already held, the token is cached and the listener completes
            // before getNewToken returns.
            cacheToken(TOKEN_KEY, token);

            listener.onComplete(null);
        }
    }

    @Override
    public void logOut() {
        // Clearing the cached token first makes readiness report disconnected by the time the base
        // logout runs.
        cacheToken(TOKEN_KEY, null);
        super.logOut();
    }

    @Override
    public String getCurrentToken(RaveConnectPlugin.RaveTokenType tokenType) {
        // The token type is ignored: every type maps to the same cached marker, or to null before
        // connecting or after logout.
        return getCachedToken(TOKEN_KEY);
    }

    @Override
    public void syncFriends(@NonNull RaveCompletionListener listener) {
        // Without a cached token the sync fails at once with RaveException and no query is
        // started.
        if (null == getCurrentToken()) {
            listener.onComplete(new RaveException("No token available"));
            return;
        }

        AsyncQueryHandler asyncQueryHandler = new AsyncQueryHandler(context.getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                super.onQueryComplete(token, cookie, cursor);

                // Runs when the asynchronous contacts query finishes; an empty list completes the
                // listener with no error and nothing posted.
                List<String> contacts = PhoneBookContactsHelper.parseContactsCursor(cursor);

                if (contacts.size() > 0) {
                    postPhoneBookContacts(contacts, listener);
                } else {
                    listener.onComplete(null);
                }
            }
        };

        PhoneBookContactsHelper.queryPhoneBookContacts(asyncQueryHandler);
    }

    /**
     * The listener receives exactly the exception the contacts manager reports, null on success,
     * after the sync date has been saved.
     */
    void postPhoneBookContacts(List<String> contacts, @NonNull final RaveCompletionListener listener) {
        // Send the contacts to the server
        MidaLor.contactsManager.addPhoneBookContactsByEmail(contacts, (RaveException exception) -> {
            if (null == exception) {
                // Save the date last synced date when add phone book contacts succeeded
                saveLastContactsSyncDate();
            }

            listener.onComplete(exception);
        });
    }

    @Override
    public boolean getLastKnownReadiness() {
        return null != getCurrentToken();
    }

    @Override
    public void checkReadiness(@NonNull RaveAuthenticationManager.RaveReadinessListener readinessListener) {
        RaveLog.d(TAG, "Checking readiness of " + getDisplayName());

        if (null == getCurrentToken()) {
            RaveLog.d(TAG, "Not ready - not connected");
        }

        // The error argument is always null, and readiness is only whether getCurrentToken()
        // returns non-null, so a revoked permission does not by itself change it.
        readinessListener.onComplete(null != getCurrentToken(), null);
    }
}
