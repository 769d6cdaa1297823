package co.midalor.sdk.internal.net.action.v2;

import co.midalor.sdk.internal.net.action.v2.me.pojo.GetAchievementsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetLeaderboardsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.DeleteGiftContentResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.GetGameRecommendationsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.GetGiftContentResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.IBaseResponseProcessor;

/**
 * Callbacks for the requests of CommonApiController, one per action, named after the action
 * class. GetLeaderboard has none, so its reply only reaches the controller's receiver.
 */
public interface ICommonApiResponseProcessor extends IBaseResponseProcessor {

	public void GetAchievements(GetAchievementsResponseEntity result);

	public void GetLeaderboards(GetLeaderboardsResponseEntity result);

	public void GetGameRecommendations(GetGameRecommendationsResponseEntity result);

	public void GetGiftContent(GetGiftContentResponseEntity result);

	public void DeleteGiftContent(DeleteGiftContentResponseEntity result);
}
