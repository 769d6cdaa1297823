package co.midalor.sdk.internal.net.action.v2.pojo;

/**
 * Response entity of DeleteGiftContent: {"data": {"gift_key": ...}}, the key that was detached.
 */
public class DeleteGiftContentResponseEntity extends BaseResponseEntity<ContainerForGetAndDeleteGiftContentResponseEntity> {
	private static final long serialVersionUID = -3129385874211590307L;
}
