package co.midalor.sdk.internal.net.action.v2.pojo;

/**
 * Response entity of GetGiftContent: {"data": {"gift_key": ...}}.
 */
public class GetGiftContentResponseEntity extends BaseResponseEntity<ContainerForGetAndDeleteGiftContentResponseEntity> {
	private static final long serialVersionUID = -1707713052468390520L;
}
