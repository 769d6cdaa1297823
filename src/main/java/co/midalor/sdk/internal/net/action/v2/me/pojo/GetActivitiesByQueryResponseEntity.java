package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * Reply to GetActivities: the feed's activities and the server's current time.
 */
public class GetActivitiesByQueryResponseEntity extends BaseResponseEntity<ContainerForGetActivitiesByQueryResponseEntity> {

	private static final long serialVersionUID = 658365486287264873L;

}
