package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.FacebookEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.FacebookResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostFacebookContactsRequestEntity;

/**
 * Hands the current user's Facebook access token to the server, which keeps it for later Facebook
 * look-ups; the reply carries the current user.
 */
public class PostFacebookToken extends AbsNetworkAction<PostFacebookContactsRequestEntity> {

	private static final String PATH = "facebook/token";

	public PostFacebookToken() {
		this(PATH);
	}

	public PostFacebookToken(String path) {
		super(path, ActionMethod.POST, FacebookResponseEntity.class);
	}

	/**
	 * Builds the body {"facebook": {"token": ...}}, the same shape PostContacts sends for Facebook,
	 * so it serves PostMeFacebookContacts as well.
	 */
	public static class PostFacebookTokenRequestEntityBuilder extends IAction.RequestEntityBuilder<PostFacebookContactsRequestEntity> {

		private static final long serialVersionUID = -3126452478335105129L;

		public PostFacebookTokenRequestEntityBuilder setFacebookToken(String token) {
			pEntity.getFacebookEntity().setToken(token);
			return this;
		}

		@Override
		public PostFacebookContactsRequestEntity initRequestEntityBuilder() {
			pEntity = new PostFacebookContactsRequestEntity();
			pEntity.setFacebookEntity(new FacebookEntity());
			return pEntity;
		}
	}
}
