/*
 * Gives access to gift types, both as rows cached in the local DAO session and by fetching fresh
 * ones from the server. getGiftTypes sends the request through the mediator's
 * ApplicationApiController. The reply arrives in MyResponseProcessor, which writes the rows to the
 * GiftTypeDao and then publishes the result. getApiController and getResponseProcessor supply the
 * base manager with the controller class and a new processor. Server errors are passed on as a
 * code and message.
 */
package co.midalor.sdk.internal;

import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.internal.dao.GiftType;
import co.midalor.sdk.internal.dao.GiftTypeDao;
import co.midalor.sdk.internal.net.action.v2.applications.ApplicationApiController;
import co.midalor.sdk.internal.net.action.v2.applications.IApplicationApiResponseProcessor;
import co.midalor.sdk.internal.net.action.v2.applications.pojo.GetGiftTypesResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;
import co.midalor.util.logger.RaveLog;

import java.util.List;

public class RaveApplicationManager
		extends
		RaveBaseManager<IApplicationApiResponseProcessor, ApplicationApiController> {
	private static final String TAG = RaveApplicationManager.class
			.getSimpleName();

	/**
	 * Operation id used for every result this manager publishes.
	 */
	private static final int DEF_OP_ID = -1;

	public RaveApplicationManager(RaveSessionMediator mediator) {
		super(mediator);
	}

	@Override
	public Class<ApplicationApiController> getApiController() {
		return ApplicationApiController.class;
	}

	// //////
	// Gifts Types

	/**
	 * @return all stored gift types ( from {@link GiftTypeDao} )
	 */
	public List<GiftType> getGiftsTypeList() {
		return mMediator.getDaoSession().getGiftTypeDao().loadAll();
	}

	/**
	 * @param giftTypeId
	 * @return stored gift type ( from {@link GiftTypeDao} ) for given gift type
	 *         identifier, or null
	 */
	public GiftType getGiftsTypeById(String giftTypeId) {
		// Looks up a gift type by uuid; if several rows match, the first in query order is
		// returned.
		List<GiftType> types = mMediator.getDaoSession().getGiftTypeDao()
				.queryBuilder()
				.where(GiftTypeDao.Properties.Uuid.eq(giftTypeId))
				.build()
				.list();

		// An empty result gives null, so callers must check before use.
		if (types.size() > 0) {
			return types.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Same lookup pattern, matching on the key column.
	 */
	public GiftType getGiftsTypeByKey(String key) {
		List<GiftType> types = mMediator.getDaoSession().getGiftTypeDao()
				.queryBuilder()
				.where(GiftTypeDao.Properties.Key.eq(key))
				.build()
				.list();

		if (types.size() > 0) {
			return types.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Same lookup pattern, matching on the name column.
	 */
	public GiftType getGiftsTypeByName(String name) {
		List<GiftType> types = mMediator.getDaoSession().getGiftTypeDao()
				.queryBuilder()
				.where(GiftTypeDao.Properties.Name.eq(name))
				.build()
				.list();

		if (types.size() > 0) {
			return types.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Fetches gift type information for the current application.
	 * 
	 * Uses the {@link RaveSettings.General#ApplicationID} setting as
	 * application identifier.
	 * 
	 * @see #getResponseProcessor()
	 */
	public void getGiftTypes() {
		// Returns at once. The outcome arrives later through MyResponseProcessor as either
		// GetGiftTypes or Error.
		mMediator.getApiController(ApplicationApiController.class).getGiftsType(
				RaveSettings.get(RaveSettings.General.ApplicationID));
	}

	/**
	 * Class to handle Application API request
	 */
	public class MyResponseProcessor implements
			IApplicationApiResponseProcessor {

		@Override
		public void Error(ErrorEntity error) {
			RaveLog.d(TAG, "error:" + error);
			// Publishes only the nested error's code and message, so error and its inner error
			// must be non-null here.
			publishError(error.getError().getCode(), error.getError()
					.getMessage());
		}

		@Override
		public void GetGiftTypes(GetGiftTypesResponseEntity result) {
			RaveLog.d(TAG, "GetGiftsType:" + result);
			// Rows are written in one transaction before the result is published, so a listener
			// that reads the DAO in response sees them; rows with an existing key are replaced.
			mMediator.getDaoSession().getGiftTypeDao()
					.insertOrReplaceInTx(result.getData());
			publishOperationResult(DEF_OP_ID, result);
		}

	}

	@Override
	public IApplicationApiResponseProcessor getResponseProcessor() {
		// A new processor instance is returned on every call.
		return new MyResponseProcessor();
	}

}
