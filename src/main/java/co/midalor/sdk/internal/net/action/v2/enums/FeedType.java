package co.midalor.sdk.internal.net.action.v2.enums;

/**
 * Which activity feed a feed request reads: the current user's own activities, or those of the
 * user's friends.
 */
public enum FeedType {
    ME,
    FRIENDS
}
