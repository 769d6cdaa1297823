package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetMeGameRecommendationsResponseEntity;

/**
 * Fetches the applications recommended to the current user. The query (app_uuid, offset, limit)
 * is set through prepareAction.
 */
public class GetMeGameRecommendations extends AbsNetworkAction<EmptyRequestEntity> {

	private static final String PATH = "recommendations";

	public GetMeGameRecommendations() {
		this(PATH);
	}

	public GetMeGameRecommendations(String path) {
		super(path, ActionMethod.GET, GetMeGameRecommendationsResponseEntity.class);
	}

}
