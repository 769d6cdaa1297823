package co.midalor.sdk.core;

/**
 * A user on one of the current user's friends lists, as RaveFriendsManager.friendsListQuery
 * returns it.
 */
@Deprecated
public interface RaveFriend extends RaveRelationship {
}
