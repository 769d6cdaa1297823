package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * Reply to GetContacts: the current user's contacts with their sources.
 */
public class GetContactsResponseEntity extends BaseResponseEntity<List<Contact>> {

	private static final long serialVersionUID = 352885059678506052L;

}
