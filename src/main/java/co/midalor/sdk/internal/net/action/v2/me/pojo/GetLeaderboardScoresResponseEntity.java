package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.Score;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to GetLeaderboardScores: one page of a leaderboard's scores, {"data": {"scores": [...]}}.
 */
public class GetLeaderboardScoresResponseEntity extends BaseResponseEntity<GetLeaderboardScoresResponseEntity.ContainerForLeaderboardScores> {

	private static final long serialVersionUID = -1418962683385125706L;

	/**
	 * The scores of the page, in rank order, each with its user's uuid, display name and picture.
	 */
	public static class ContainerForLeaderboardScores implements Serializable {

		private static final long serialVersionUID = 6625010553317418207L;

		private List<Score> scores;

		public List<Score> getScores() {
			return scores;
		}

		public void setScores(List<Score> scores) {
			this.scores = scores;
		}

		@Override
		public String toString() {
			return "ContainerForLeaderboardScores [scores=" + scores + "]";
		}
	}

}
