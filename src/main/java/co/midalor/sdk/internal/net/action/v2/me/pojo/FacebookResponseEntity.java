package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * Reply to PostFacebookToken: the current user after the server took the Facebook token.
 */
public class FacebookResponseEntity extends BaseResponseEntity<User> {

	private static final long serialVersionUID = 946696720405053332L;

}
