package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * Reply to PutMe and PostMeProfileImageUpload: the current user as the server now holds it.
 */
public class PutMeResponseEntity extends BaseResponseEntity<User> {

	private static final long serialVersionUID = 559548943471488641L;

}
