package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsActionWithImage;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostTwitterMessageRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.TwitterEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * Posts a message with an image to Twitter on the current user's behalf. It goes as a multipart
 * form: the image at setImageUrl as "picture", and "message" and "twitter" (the token key and
 * secret as JSON text) as text parts.
 */
public class PostTwitterMessageWithMedia extends AbsActionWithImage<PostTwitterMessageRequestEntity> {

	private static final String PATH = "twitter/messages/media";

	public PostTwitterMessageWithMedia() {
		this(PATH);
	}

	public PostTwitterMessageWithMedia(String path) {
		super(path, ActionMethod.POST, BaseResponseEntity.class);
	}

	/**
	 * The setters write into pEntity and return the builder so calls can be chained.
	 */
	public static class PostTwitterMessageWithMediaEntityBuilder extends IAction.RequestEntityBuilder<PostTwitterMessageRequestEntity> {

		private static final long serialVersionUID = -6924361043617429781L;

		public PostTwitterMessageWithMediaEntityBuilder setTwitterMessage(String message) {
			pEntity.setMessage(message);
			return this;
		}

		public PostTwitterMessageWithMediaEntityBuilder setTokenKey(String tokenKey) {
			pEntity.getTwitterEntity().setKey(tokenKey);
			return this;
		}

		public PostTwitterMessageWithMediaEntityBuilder setTokenSecret(String tokenSecret) {
			pEntity.getTwitterEntity().setSecret(tokenSecret);
			return this;
		}

		@Override
		public PostTwitterMessageRequestEntity initRequestEntityBuilder() {
			pEntity = new PostTwitterMessageRequestEntity();
			pEntity.setTwitterEntity(new TwitterEntity());
			return pEntity;
		}
	}
}
