/*
 * Forwards each static call to the follower manager held in a static field of MidaLor. That field
 * is read on every call, so it must be set first or the call throws NullPointerException. Results
 * come back through the callback or as the returned query builder, and this class keeps no state
 * of its own.
 */
package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;

/**
 * Deprecated facade over MidaLor.followersManager; listKey is passed to the manager's first
 * parameter unchanged.
 */
@Deprecated
public class RaveFollowers {

    /**
     * Copied from the manager's compile-time constant, so both names hold the same string and
     * either can be passed as listKey.
     */
    public static final String LIST_KEY_GLOBAL_FOLLOWERS = RaveFollowersManager.LIST_KEY_GLOBAL_FOLLOWERS;

    public static final String LIST_KEY_APP_FOLLOWERS = RaveFollowersManager.LIST_KEY_APP_FOLLOWERS;

    public static void updateFollowingList(String listKey, RaveCompletionListener callback) {
        MidaLor.followersManager.updateFollowingList(listKey, callback);
    }

    public static RaveRelationship.ListQueryBuilder<RaveFollower> followingListQuery(String listKey) {
        return MidaLor.followersManager.followingListQuery(listKey);
    }

    public static void updateFollowersList(String listKey, RaveCompletionListener callback) {
        MidaLor.followersManager.updateFollowersList(listKey, callback);
    }

    public static RaveRelationship.ListQueryBuilder<RaveFollower> followersListQuery(String listKey) {
        return MidaLor.followersManager.followersListQuery(listKey);
    }

    public static void followUser(String listKey, RaveUserReference userRef, RaveCompletionListener callback) {
        MidaLor.followersManager.followUser(listKey, userRef, callback);
    }

    /**
     * raveId lands in the manager's parameter named followeeEmail, with no conversion on the way.
     */
    public static void unfollowUser(String listKey, String raveId, RaveCompletionListener callback) {
        MidaLor.followersManager.unfollowUser(listKey, raveId, callback);
    }

}
