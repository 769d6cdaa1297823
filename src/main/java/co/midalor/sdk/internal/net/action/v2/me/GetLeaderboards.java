package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetLeaderboardsResponseEntity;

/**
 * Fetches this application's leaderboards as the current user sees them, with the user's high
 * score and positions.
 */
public class GetLeaderboards extends AbsNetworkAction<EmptyRequestEntity> {

	private static final String PATH = "application/leaderboards";

	public GetLeaderboards() {
		this(PATH);
	}

	public GetLeaderboards(String path) {
		super(path, ActionMethod.GET, GetLeaderboardsResponseEntity.class);
	}

}
