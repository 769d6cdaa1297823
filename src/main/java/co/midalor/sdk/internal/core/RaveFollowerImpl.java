package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveFollower;

/**
 * A follower or followee read from the local followers table.
 */
@Deprecated
public class RaveFollowerImpl extends RaveRelationshipImpl implements RaveFollower {
}
