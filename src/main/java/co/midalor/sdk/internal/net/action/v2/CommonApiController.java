package co.midalor.sdk.internal.net.action.v2;

import android.os.Handler;

import co.midalor.sdk.internal.net.action.IActionController;
import co.midalor.sdk.internal.net.controllers.AbsApiController;

import java.util.HashMap;
import java.util.Map;

/**
 * API controller for requests that are not about the current user: an application's achievements,
 * leaderboards and recommended games, and gift content attached to external ids. Its path segment
 * is empty; each action path starts with its own resource.
 */
public class CommonApiController extends AbsApiController<ICommonApiResponseProcessor> {

	private static final String PATH_SEGMENT = "";

	public CommonApiController(Handler handler, IActionController actionController) {
		super(handler, actionController, PATH_SEGMENT);
	}

	/**
	 * @param appUuid the application id
	 * @return action id of the scheduled action
	 */
	public int getAchievements(String appUuid) {
		GetAchievements action = new GetAchievements();
		action.setAppUuid(appUuid);
		return initAction(action);
	}

	/**
	 * @param appUuid the application id
	 * @return action id of the scheduled action
	 */
	public int getLeaderboards(String appUuid) {
		GetLeaderboards action = new GetLeaderboards();
		action.setAppUuid(appUuid);
		return initAction(action);
	}

	/**
	 * @param appUuid the application id
	 * @param key the leaderboard key
	 * @return action id of the scheduled action
	 */
	public int getLeaderboard(String appUuid, String key) {
		GetLeaderboard action = new GetLeaderboard();
		action.setAppUuid(appUuid);
		action.setKey(key);
		return initAction(action);
	}

	/**
	 * @param appUuid the application id
	 * @param limit maximum number of results
	 * @param offset index of the first result
	 * @return action id of the scheduled action
	 */
	public int getGameRecommedations(String appUuid, int limit, int offset) {
		GetGameRecommendations action = new GetGameRecommendations();
		action.setAppUuid(appUuid);
		Map<String, String> map = new HashMap<String, String>(2);
		map.put("limit", Integer.toString(limit));
		map.put("offset", Integer.toString(offset));
		action.prepareAction(map);
		return initAction(action);
	}

	/**
	 * Gets the gift type key attached to an external id.
	 *
	 * @param externalId the external id, such as a share request id
	 * @param source the server name of the source, such as "facebook"
	 * @return action id of the scheduled action
	 */
	public int fetchGiftTypeForExternalId(String externalId, String source) {
		GetGiftContent action = new GetGiftContent();
		action.setExternalId(externalId);
		action.setSource(source);
		return initAction(action);
	}

	/**
	 * Detaches the gift type key attached to an external id.
	 *
	 * @param externalId the external id, such as a share request id
	 * @param source the server name of the source, such as "facebook"
	 * @return action id of the scheduled action
	 */
	public int detachGiftTypeForExternalId(String externalId, String source) {
		DeleteGiftContent action = new DeleteGiftContent();
		action.setExternalId(externalId);
		action.setSource(source);
		return initAction(action);
	}

	/**
	 * Common actions are never scheduled.
	 */
	@Override
	public int getScheduledActionId(IAction<?> action) {
		return DEFAULT_ACTION_ID;
	}
}
