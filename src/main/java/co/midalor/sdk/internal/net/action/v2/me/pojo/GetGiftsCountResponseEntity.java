package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * Reply to GetGiftsCount: the number of gifts waiting for the current user.
 */
public class GetGiftsCountResponseEntity extends BaseResponseEntity<Integer> {

	private static final long serialVersionUID = 393042262478259936L;

}
