package co.midalor.sdk.internal.net.action.v2.enums;

/**
 * Kind of a cached user row, stored as the ordinal: the active (current) user or a friend. New
 * kinds must be added at the end so stored rows keep their meaning.
 */
public enum UserKind {
    ACTIVE,
    FRIEND
}
