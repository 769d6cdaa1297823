package co.midalor.sdk.internal.util;

import android.content.AsyncQueryHandler;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import co.midalor.util.logger.RaveLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the e-mail addresses of the phone's contacts through the ContactsContract provider, which
 * is what the Phonebook plugin sends to Rave. The query needs the READ_CONTACTS permission.
 */
public class PhoneBookContactsHelper {

    private static final String TAG = PhoneBookContactsHelper.class.getSimpleName();

    private static final int QUERY_TOKEN_EMAILS = 1;

    private static final String[] EMAIL_PROJECTION = {
            ContactsContract.CommonDataKinds.Email.ADDRESS,
    };

    /**
     * Starts an asynchronous query of every contact e-mail address; the handler's onQueryComplete
     * receives the cursor (null if the query failed).
     */
    public static void queryPhoneBookContacts(AsyncQueryHandler queryHandler) {
        queryHandler.startQuery(QUERY_TOKEN_EMAILS, null, ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                EMAIL_PROJECTION, null, null, null);
    }

    /**
     * Returns the distinct, non-empty addresses of a cursor from queryPhoneBookContacts, in cursor
     * order, and closes the cursor. A null cursor gives an empty list.
     */
    public static List<String> parseContactsCursor(Cursor cursor) {
        List<String> emails = new ArrayList<String>();
        if (cursor == null) {
            RaveLog.w(TAG, "No phone book cursor");
            return emails;
        }

        try {
            int addressColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS);
            while (addressColumn >= 0 && cursor.moveToNext()) {
                String email = cursor.getString(addressColumn);
                if (!TextUtils.isEmpty(email)) {
                    email = email.trim();
                    if (!email.isEmpty() && !emails.contains(email)) {
                        emails.add(email);
                    }
                }
            }
        } finally {
            cursor.close();
        }

        return emails;
    }
}
