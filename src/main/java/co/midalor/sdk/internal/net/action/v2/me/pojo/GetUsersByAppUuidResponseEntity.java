package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * Reply to GetMeUsersByAppUuid: random users of the application.
 */
public class GetUsersByAppUuidResponseEntity extends BaseResponseEntity<List<User>> {

	private static final long serialVersionUID = 1095472296280608881L;

}
