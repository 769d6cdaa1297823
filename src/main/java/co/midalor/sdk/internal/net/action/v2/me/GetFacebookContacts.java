package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetFacebookContactsResponseEntity;

/**
 * Fetches the current user's contacts that came from Facebook: the route PostContacts posts them
 * to, read with GET.
 */
public class GetFacebookContacts extends AbsNetworkAction<EmptyRequestEntity> {

	private static final String PATH = "contacts/facebook";

	public GetFacebookContacts() {
		this(PATH);
	}

	public GetFacebookContacts(String path) {
		super(path, ActionMethod.GET, GetFacebookContactsResponseEntity.class);
	}

}
