package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * Reply to PostMeFacebookContacts: the user's Facebook friends who have an account, as Facebook contacts.
 */
public class PostMeFacebookContactsResponseEntity extends BaseResponseEntity<List<FacebookContact>> {

	private static final long serialVersionUID = 383935522582340513L;

}
