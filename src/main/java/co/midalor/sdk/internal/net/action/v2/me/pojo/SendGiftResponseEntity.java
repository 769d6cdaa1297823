package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * Reply to SendGift: the users the gift reached and those it did not.
 */
public class SendGiftResponseEntity extends BaseResponseEntity<ContainerForSendOrRequestGiftResponseEntity> {

	private static final long serialVersionUID = 206080572310621751L;

}
