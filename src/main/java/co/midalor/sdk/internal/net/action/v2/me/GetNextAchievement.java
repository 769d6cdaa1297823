package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetNextAchievementResponseEntity;

/**
 * Fetches the achievement the current user is to unlock next in this application.
 */
public class GetNextAchievement extends AbsNetworkAction<EmptyRequestEntity> {

	private static final String PATH = "application/achievements/next";

	public GetNextAchievement() {
		this(PATH);
	}

	public GetNextAchievement(String path) {
		super(path, ActionMethod.GET, GetNextAchievementResponseEntity.class);
	}

}
