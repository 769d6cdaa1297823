package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * Reply to RequestGift: the users the request reached and those it did not.
 */
public class RequestGiftResponseEntity extends BaseResponseEntity<ContainerForSendOrRequestGiftResponseEntity> {

	private static final long serialVersionUID = 1018381315472565780L;

}
