/*
 * Defines a GET with no body on a fixed route, parsed as GetAchievementNextContactsResponseEntity.
 * It holds no state and overrides nothing, so the path handed to the superclass decides the route.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetAchievementNextContactsResponseEntity;

/**
 * Fetches the current user's contacts who have already unlocked the user's next achievement.
 */
public class GetAchievementNextContacts extends AbsNetworkAction<EmptyRequestEntity> {

	private static final String PATH = "application/achievements/next/contacts";

	public GetAchievementNextContacts() {
		this(PATH);
	}

	public GetAchievementNextContacts(String path) {
		super(path, ActionMethod.GET, GetAchievementNextContactsResponseEntity.class);
	}

}
