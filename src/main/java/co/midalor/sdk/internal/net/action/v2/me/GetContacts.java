package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetContactsResponseEntity;

/**
 * Fetches the current user's contacts. The query (with_third_party, offset, limit) is set
 * through prepareAction.
 */
public class GetContacts extends AbsNetworkAction<EmptyRequestEntity> {

	private static final String PATH = "contacts";

	public GetContacts() {
		this(PATH);
	}

	public GetContacts(String path) {
		super(path, ActionMethod.GET, GetContactsResponseEntity.class);
	}

}
