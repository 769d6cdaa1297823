package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * Reply to GetFacebookContacts: the current user's contacts that came from Facebook.
 */
public class GetFacebookContactsResponseEntity extends BaseResponseEntity<List<FacebookContact>> {

	private static final long serialVersionUID = 1043819642418441528L;

}
