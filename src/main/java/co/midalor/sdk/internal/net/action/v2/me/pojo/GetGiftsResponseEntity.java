package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.Gift;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * Reply to GetGifts: the gifts waiting for the current user.
 */
public class GetGiftsResponseEntity extends BaseResponseEntity<List<Gift>> {

	private static final long serialVersionUID = 2534300244985301L;

}
