package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.Leaderboard;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * Reply to GetLeaderboard: one leaderboard with the current user's high score and positions.
 */
public class GetLeaderboardResponseEntity extends BaseResponseEntity<Leaderboard> {

	private static final long serialVersionUID = 563171302951686405L;

}
