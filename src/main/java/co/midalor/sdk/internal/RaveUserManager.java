/*
 * Lets callers look up a user by email through the UserApiController and turns the server's
 * replies into published results or errors via the base manager.
 */
package co.midalor.sdk.internal;

import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;
import co.midalor.sdk.internal.net.action.v2.users.IUserApiResponseProcessor;
import co.midalor.sdk.internal.net.action.v2.users.UserApiController;
import co.midalor.sdk.internal.net.action.v2.users.pojo.CheckUserResponseEntity;
import co.midalor.sdk.internal.net.action.v2.users.pojo.ContainerForUsersListEntity;
import co.midalor.util.logger.RaveLog;

public class RaveUserManager extends RaveBaseManager<IUserApiResponseProcessor, UserApiController> {
	private static final String TAG = RaveUserManager.class.getSimpleName();
    /**
     * Operation id attached to every published check-user result.
     */
    private static final int DEF_OP_ID = -1;

	public RaveUserManager(RaveSessionMediator mediator) {
		super(mediator);
	}

	/**
	 * check user by user email
	 * 
	 * @param email
	 */
	public void checkUser(String email) {
		// Only sends the request; the outcome arrives later through the processor returned by
		// getResponseProcessor.
		mMediator.getApiController(UserApiController.class).checkUser(email);
	}

	@Override
	public Class<UserApiController> getApiController() {
		return UserApiController.class;
	}

	@Override
	public IUserApiResponseProcessor getResponseProcessor() {
		return new MyResponseProcessor();
	}

	public class MyResponseProcessor implements IUserApiResponseProcessor {
		@Override
		public void Error(ErrorEntity error) {
			RaveLog.i(TAG, "error:" + error);
			// Publishes the server's error code and message, so the entity must carry a nested
			// error object.
			publishError(error.getError().getCode(), error.getError()
					.getMessage());
		}

		@Override
		public void CheckUser(CheckUserResponseEntity result) {
			RaveLog.i(TAG, "CheckUser:" + result);
			// Assumes the response data is a ContainerForUsersListEntity; the cast fails for any
			// other payload type.
			publishOperationResult(DEF_OP_ID, ((ContainerForUsersListEntity) result.getData()).getUsers());
		}
	}
}
