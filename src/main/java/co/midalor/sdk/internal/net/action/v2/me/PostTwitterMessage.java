package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostTwitterMessageRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.TwitterEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * Posts a text message to Twitter on the current user's behalf, with the user's Twitter token key
 * and secret.
 */
public class PostTwitterMessage extends AbsNetworkAction<PostTwitterMessageRequestEntity> {

	private static final String PATH = "twitter/messages";

	public PostTwitterMessage() {
		this(PATH);
	}

	public PostTwitterMessage(String path) {
		super(path, ActionMethod.POST, BaseResponseEntity.class);
	}

	/**
	 * The setters write into pEntity and return the builder so calls can be chained.
	 */
	public static class PostTwitterMessageEntityBuilder extends IAction.RequestEntityBuilder<PostTwitterMessageRequestEntity> {

		private static final long serialVersionUID = 1850307546164302513L;

		public PostTwitterMessageEntityBuilder setTwitterMessage(String message) {
			pEntity.setMessage(message);
			return this;
		}

		public PostTwitterMessageEntityBuilder setTokenKey(String tokenKey) {
			pEntity.getTwitterEntity().setKey(tokenKey);
			return this;
		}

		public PostTwitterMessageEntityBuilder setTokenSecret(String tokenSecret) {
			pEntity.getTwitterEntity().setSecret(tokenSecret);
			return this;
		}

		@Override
		public PostTwitterMessageRequestEntity initRequestEntityBuilder() {
			pEntity = new PostTwitterMessageRequestEntity();
			// Created up front because the token setters write into it.
			pEntity.setTwitterEntity(new TwitterEntity());
			return pEntity;
		}
	}
}
