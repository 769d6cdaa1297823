package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveFriend;

/**
 * A friend read from the local friends list table.
 */
@Deprecated
public class RaveFriendImpl extends RaveRelationshipImpl implements RaveFriend {
}
