package co.midalor.sdk.internal.net.action.v2.applications.pojo;

import co.midalor.sdk.internal.dao.GiftType;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * Response entity of GetGiftTypes: {"data": [ ... ]}, the application's gift types.
 */
public class GetGiftTypesResponseEntity extends BaseResponseEntity<List<GiftType>> {
	private static final long serialVersionUID = -8461330271926155127L;
}
