package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.Leaderboard;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * Reply to GetLeaderboards: this application's leaderboards with the current user's high scores and positions.
 */
public class GetLeaderboardsResponseEntity extends BaseResponseEntity<List<Leaderboard>> {

	private static final long serialVersionUID = 310153071430597875L;

}
