package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostFacebookContactsRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostMeFacebookContactsResponseEntity;

/**
 * Sends a Facebook token so the server reads the user's Facebook friends; the reply lists those
 * friends who have an account, as Facebook contacts. The body is built with
 * PostFacebookToken.PostFacebookTokenRequestEntityBuilder.
 */
public class PostMeFacebookContacts extends AbsNetworkAction<PostFacebookContactsRequestEntity> {

	private static final String PATH = "facebook/contacts";

	public PostMeFacebookContacts() {
		this(PATH);
	}

	public PostMeFacebookContacts(String path) {
		super(path, ActionMethod.POST, PostMeFacebookContactsResponseEntity.class);
	}

}
