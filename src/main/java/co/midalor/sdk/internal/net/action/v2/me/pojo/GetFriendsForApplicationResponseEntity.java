package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * Reply to GetFriendsForApplication: the current user's contacts who use the application.
 */
public class GetFriendsForApplicationResponseEntity extends BaseResponseEntity<List<Contact>> {

	private static final long serialVersionUID = 7196988078056677L;

}
