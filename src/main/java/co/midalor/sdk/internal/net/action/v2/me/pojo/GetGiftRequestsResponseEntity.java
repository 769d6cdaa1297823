package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.GiftRequest;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * Reply to GetGiftRequests: the open gift requests sent to the current user.
 */
public class GetGiftRequestsResponseEntity extends BaseResponseEntity<List<GiftRequest>> {

	private static final long serialVersionUID = 468828065031135318L;

}
