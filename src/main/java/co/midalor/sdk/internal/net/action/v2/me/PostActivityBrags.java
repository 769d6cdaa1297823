/*
 * Posts a brag with a body built by the nested builder, which fills a
 * PostActivityBragsRequestEntity with a message type and recipient list. The reply is parsed only
 * as the base response entity.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostActivityBragsRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * Posts a brag to the activity feeds of the given recipients.
 */
public class PostActivityBrags extends AbsNetworkAction<PostActivityBragsRequestEntity> {

	private static final String PATH = "activities/brags";

	public PostActivityBrags() {
		this(PATH);
	}

	/**
	 * The route comes only from this path argument, since getPath is not overridden here.
	 */
	public PostActivityBrags(String path) {
		super(path, ActionMethod.POST, BaseResponseEntity.class);
	}

	/**
	 * The setters write into pEntity and return the builder so calls can be chained.
	 */
	public static class PostActivityBragEntityBuilder extends IAction.RequestEntityBuilder<PostActivityBragsRequestEntity> {

		private static final long serialVersionUID = 8306158806452960951L;

		/**
		 * Stored in the entity's message_type field.
		 */
		public PostActivityBragEntityBuilder setMessageType(String messageType) {
			pEntity.setMessage_type(messageType);
			return this;
		}

		public PostActivityBragEntityBuilder setRecipientsList(List<String> recipients) {
			pEntity.setRecipients(recipients);
			return this;
		}

		/**
		 * Creates a fresh entity and stores it in pEntity; the setters dereference pEntity, so
		 * this must run before any of them.
		 */
		@Override
		public PostActivityBragsRequestEntity initRequestEntityBuilder() {
			pEntity = new PostActivityBragsRequestEntity();
			return pEntity;
		}
	}
}
