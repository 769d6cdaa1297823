/*
 * Maps each contact source to an optional path suffix. It also carries an extra-data string that
 * lives on a shared enum constant, so every user of that constant sees the same value.
 */
package co.midalor.sdk.internal.net.action.v2.enums;

import android.text.TextUtils;

public enum ContactsSource {
    GG(null),
    FACEBOOK("facebook"),
    GOOGLE("google_id"),
    GPLUS("gplus"),
    CONTACTS(null);

    private final String mPostfix;
    private String mExtraData;

    private ContactsSource(String sourcePostFix) {
        this.mPostfix = sourcePostFix;
    }

    public String getPathWithSource(String path) {
        // With a path of "contacts", FACEBOOK gives "contacts/facebook". GG and CONTACTS have a
        // null suffix and return the path unchanged.
        return TextUtils.isEmpty(mPostfix) ? path : path + "/" + mPostfix;
    }

    public String getExtraData() {
        return mExtraData;
    }

    public ContactsSource setExtraData(String mExtraData) {
        this.mExtraData = mExtraData;
        return this;
    }
}
