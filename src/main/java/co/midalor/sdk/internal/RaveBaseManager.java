package co.midalor.sdk.internal;

import co.midalor.sdk.internal.net.action.v2.pojo.IBaseResponseProcessor;
import co.midalor.sdk.internal.net.controllers.AbsApiController;
import co.midalor.util.logger.RaveLog;

/**
 * Base of the managers that talk to one API controller. On construction it hands the subclass's
 * response processor to that controller; callbacks and published results then go through the
 * controller, so a processor method's result reaches the callback of the request it answers.
 *
 * @param <P> the response processor interface of the controller
 * @param <C> the API controller
 */
public abstract class RaveBaseManager<P extends IBaseResponseProcessor, C extends AbsApiController<P>>
		implements IOperationManager {

	private static final String TAG = RaveBaseManager.class.getSimpleName();

	protected final RaveSessionMediator mMediator;

	public RaveBaseManager(RaveSessionMediator mediator) {
		mMediator = mediator;
		C controller = getController();
		if (controller != null) {
			controller.setResultProcessor(getResponseProcessor());
		} else {
			RaveLog.e(TAG, "No controller registered for " + getApiController().getSimpleName());
		}
	}

	/**
	 * @return the class the controller is registered under in the mediator
	 */
	public abstract Class<C> getApiController();

	/**
	 * @return the processor that receives the controller's responses
	 */
	public abstract P getResponseProcessor();

	protected C getController() {
		return mMediator.getApiController(getApiController());
	}

	@Override
	public void setOperationCallback(IOperationCallback operationCallback) {
		getController().setOperationCallback(operationCallback);
	}

	@Override
	public void publishOperationResult(int actionId, Object result) {
		getController().publishOperationResult(actionId, result);
	}

	@Override
	public void publishError(int actionId, String error) {
		getController().publishError(actionId, error);
	}
}
