package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * Reply to SendGiftExternal: the Facebook and Google ids the gift went to.
 */
public class SendGiftExternalResponseEntity extends BaseResponseEntity<ContainerForSendExternalGiftResponseEntity> {

	private static final long serialVersionUID = 420450361382087336L;

}
