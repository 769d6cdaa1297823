package co.midalor.sdk.internal.net.action.v2.enums;

/**
 * Which list of a contacts post the given values fill.
 */
public enum ContactsPostField {
    EMAILS,
    USERNAMES,
    UUIDS
}
