package co.midalor.sdk.internal;

import android.database.Cursor;

import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.internal.cache.RaveCommonCache;
import co.midalor.sdk.internal.dao.Achievement;
import co.midalor.sdk.internal.dao.AchievementDao;
import co.midalor.sdk.internal.dao.Application;
import co.midalor.sdk.internal.dao.Leaderboard;
import co.midalor.sdk.internal.dao.LeaderboardDao;
import co.midalor.sdk.internal.net.action.v2.CommonApiController;
import co.midalor.sdk.internal.net.action.v2.ICommonApiResponseProcessor;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetAchievementsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetLeaderboardsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.DeleteGiftContentResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.GetGameRecommendationsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.GetGiftContentResponseEntity;
import co.midalor.util.logger.RaveLog;

import java.util.List;

public class RaveCommonManager extends
		RaveBaseManager<ICommonApiResponseProcessor, CommonApiController> {

	private static final String TAG = RaveCommonManager.class.getSimpleName();

	private static final int DEF_OP_ID = -1;

	private RaveCommonCache cache;

	public RaveCommonCache getCache() {
		return cache;
	}

	public RaveCommonManager(RaveSessionMediator mediator) {
		super(mediator);

		// The cache is built once per manager and shares its mediator.
		cache = new RaveCommonCache(mediator);
	}

	// ////
	// UI and local cache information
	private AchievementDao getAchievementDao() {
		return mMediator.getDaoSession().getAchievementDao();
	}

	private LeaderboardDao getLeaderboardDao() {
		return mMediator.getDaoSession().getLeaderboardDao();
	}

	/**
	 * @return stored achievements with the given unlocked state
	 */
	public List<Achievement> getAchievementsList(boolean unlocked) {
		// Only stored rows whose Unlocked flag equals the argument are returned.
		return getAchievementDao()
				.queryBuilder()
				.where(AchievementDao.Properties.Unlocked.eq(unlocked))
				.build()
				.list();
	}

	/**
	 * @param key
	 *            Achievement unique identifier
	 * @return single Achievement by key or NULL
	 */
	public Achievement getAchievementByKey(String key) {
		// If several achievements share the key, the first one returned is used.
		List<Achievement> achList = getAchievementDao()
				.queryBuilder()
				.where(AchievementDao.Properties.Key.eq(key))
				.list();

		if (achList != null && achList.size() >= 1) {
			return achList.get(0);
		}

		return null;
	}

	/**
	 * @return all stored leaderboards
	 */
	public List<Leaderboard> getLeaderboardsList() {
		return getLeaderboardDao()
				.loadAll();
	}

	/**
	 * @return cursor over the stored leaderboards table
	 */
	public Cursor getLeaderboardsCursor() {
		// This is a raw cursor over the whole LEADERBOARD table, and the caller must close it.
		return getLeaderboardDao()
				.getDatabase()
				.query("LEADERBOARD", null, null,
						null, null, null, null);
	}

	// ////
	// Background information fetch

	/**
	 * Fetch user achievements for the current application.
	 */
	public void getAchievements() {
		// The results are delivered asynchronously to MyResponseProcessor.GetAchievements.
		mMediator.getApiController(CommonApiController.class)
				.getAchievements(RaveSettings.get(RaveSettings.General.ApplicationID));
	}

	/**
	 * Fetch user leaderboards for the current application.
	 */
	public void getLeaderboards() {
		mMediator.getApiController(CommonApiController.class).getLeaderboards(
				RaveSettings.get(RaveSettings.General.ApplicationID));
	}

	/**
	 * Gets leaderboard for a given application and with a given key.
	 * 
	 * @param appUuid
	 *            the application uuid
	 * @param key
	 *            the leaderboard key
	 */
	public void getLeaderboard(String appUuid, String key) {
		mMediator.getApiController(CommonApiController.class).getLeaderboard(
				appUuid, key);
	}

	/**
	 * Gets game recommendations for the current application.
	 * 
	 * @param offset
	 *            index of the first result
	 * @param limit
	 *            maximum number of results
	 */
	public void getGameRecommendations(int offset, int limit) {
		// The controller takes limit before offset, the reverse of this method's parameter order.
		// Swapping them silently pages wrongly.
		mMediator
				.getApiController(CommonApiController.class)
				.getGameRecommedations(RaveSettings.get(RaveSettings.General.ApplicationID),
						limit, offset);
	}

	// //
	// Parent class required method implementation
	@Override
	public Class<CommonApiController> getApiController() {
		return CommonApiController.class;
	}

	/**
	 * This is a raw cursor over the whole APPLICATION table, and the caller must close it.
	 */
	public Cursor getGamesRecommendations() {
		return mMediator.getDaoSession().getDatabase()
				.query("APPLICATION", null, null,
						null, null, null, null);
	}

	public List<Application> getGamesRecommendationsList() {
		return mMediator.getDaoSession().getApplicationDao().loadAll();
	}

	@Override
	public ICommonApiResponseProcessor getResponseProcessor() {
		return new MyResponseProcessor();
	}

	/**
	 * Class to handle Common API request
	 */
	public class MyResponseProcessor implements ICommonApiResponseProcessor {

		@Override
		public void Error(ErrorEntity error) {
			RaveLog.i(TAG, "error:" + error);
			publishError(error.getError().getCode(), error.getError()
					.getMessage());
		}

		@Override
		public void GetAchievements(GetAchievementsResponseEntity result) {
			RaveLog.d(TAG, "GetAchievements:" + result);
			// Achievements are stored before the result is published, so listeners can read them
			// from the DAO. Rows missing from the response are kept.
			getAchievementDao().insertOrReplaceInTx(result.getData());

			publishOperationResult(DEF_OP_ID, result.getData());
		}

		@Override
		public void GetLeaderboards(GetLeaderboardsResponseEntity result) {
			RaveLog.d(TAG, "GetLeaderboards:" + result);
			// As with achievements, stale leaderboards are not removed.
			getLeaderboardDao().insertOrReplaceInTx(result.getData());
			publishOperationResult(DEF_OP_ID, result.getData());
		}

		@Override
		public void GetGameRecommendations(GetGameRecommendationsResponseEntity result) {
			RaveLog.d(TAG, "GetGameRecommendations:" + result);

			// Recommended applications are saved through RaveCommonCache rather than a DAO
			// directly, and only the applications list is published.
			getCache().saveApps(result.getApplications());
			publishOperationResult(DEF_OP_ID, result.getApplications());

		}

		@Override
		public void GetGiftContent(GetGiftContentResponseEntity result) {
			// Gift content is published without being stored locally.
			publishOperationResult(DEF_OP_ID, result.getData());
		}

		@Override
		public void DeleteGiftContent(DeleteGiftContentResponseEntity result) {
			// The deletion result is only published; nothing local is removed here.
			publishOperationResult(DEF_OP_ID, result.getData());
		}
	}

	/**
	 * Fetch gift type for given application with source and external
	 * identifier pair.
	 * 
	 * @param externalId
	 *            user external id for supplied source name
	 * @param source
	 *            data source provider name
	 */
	public void fetchGiftTypeForExternalId(String externalId, String source) {
		// This queues the request; the response goes to the response processor.
		mMediator.getApiController(CommonApiController.class)
				.fetchGiftTypeForExternalId(externalId, source);
	}

	/**
	 * Detach gift type for given application with source and external
	 * identifier pair.
	 * 
	 * @param externalId
	 *            user external id for supplied source name
	 * @param source
	 *            data source provider name
	 */
	public void detachGiftTypeForExternalId(String externalId, String source) {
		mMediator.getApiController(CommonApiController.class)
				.detachGiftTypeForExternalId(externalId, source);
	}

}
