/*
 * Contract behind the RaveFollowers facade: the update methods report through their callback, and
 * the query methods return a builder typed to RaveFollower.
 */
package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;

@Deprecated
public interface RaveFollowersManager {
    /**
     * RaveFollowers copies these two values into its own constants of the same names.
     */
    public final static String LIST_KEY_GLOBAL_FOLLOWERS = "global._follow";

    public final static String LIST_KEY_APP_FOLLOWERS = "app._follow";

    public void updateFollowingList(String appId, RaveCompletionListener callback);

    public RaveRelationship.ListQueryBuilder<RaveFollower> followingListQuery(String appId);

    public void updateFollowersList(String appId, RaveCompletionListener callback);

    public RaveRelationship.ListQueryBuilder<RaveFollower> followersListQuery(String appId);

    public void followUser(String appId, RaveUserReference userRef, RaveCompletionListener callback);

    public void unfollowUser(String appId, String followeeEmail, RaveCompletionListener callback);
}
