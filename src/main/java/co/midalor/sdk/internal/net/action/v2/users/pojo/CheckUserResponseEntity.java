package co.midalor.sdk.internal.net.action.v2.users.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * Response entity of CheckUser: {"data": {"users": [ ... ]}}, the users found.
 */
public class CheckUserResponseEntity extends BaseResponseEntity<ContainerForUsersListEntity> {
	private static final long serialVersionUID = 6703366590254917417L;
}
