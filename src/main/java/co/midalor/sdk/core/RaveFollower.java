package co.midalor.sdk.core;

/**
 * A user the current user follows, or one that follows the current user, as the list queries of
 * RaveFollowersManager return it.
 */
@Deprecated
public interface RaveFollower extends RaveRelationship {
}
