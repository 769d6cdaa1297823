/*
 * Defines a bodiless GET on a fixed route whose reply is parsed as GetAchievementsResponseEntity.
 * It keeps no fields, so nothing extra is serialized.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetAchievementsResponseEntity;

/**
 * Fetches the current user's achievements in this application, unlocked or not.
 */
public class GetAchievements extends AbsNetworkAction<EmptyRequestEntity> {

	private static final String PATH = "application/achievements";

	public GetAchievements() {
		this(PATH);
	}

	public GetAchievements(String path) {
		super(path, ActionMethod.GET, GetAchievementsResponseEntity.class);
	}

}
