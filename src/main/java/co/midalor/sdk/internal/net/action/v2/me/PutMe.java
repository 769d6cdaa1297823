package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PutMeRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PutMeResponseEntity;

/**
 * Updates the current user's profile. The action path is empty, so the request goes to the
 * controller's own "me" route; the reply carries the updated user.
 */
public class PutMe extends AbsNetworkAction<PutMeRequestEntity> {

	private static final String PATH = "";

	public PutMe() {
		this(PATH);
	}

	public PutMe(String path) {
		super(path, ActionMethod.PUT, PutMeResponseEntity.class);
	}

	/**
	 * Only the fields set here are sent; each setter returns the builder so calls can be chained.
	 */
	public static class PutMeRequestEntityBuilder extends IAction.RequestEntityBuilder<PutMeRequestEntity> {

		private static final long serialVersionUID = 5523183329731944702L;

		public PutMeRequestEntityBuilder setUsername(String username) {
			pEntity.setUsername(username);
			return this;
		}

		public PutMeRequestEntityBuilder setDisplayName(String displayName) {
			pEntity.setDisplay_name(displayName);
			return this;
		}

		public PutMeRequestEntityBuilder setRealName(String realName) {
			pEntity.setName(realName);
			return this;
		}

		public PutMeRequestEntityBuilder setEmail(String email) {
			pEntity.setEmail(email);
			return this;
		}

		public PutMeRequestEntityBuilder setGender(String gender) {
			pEntity.setGender(gender);
			return this;
		}

		/**
		 * The birthdate in the server's date form, yyyy-MM-dd.
		 */
		public PutMeRequestEntityBuilder setBirthdate(String birthdate) {
			pEntity.setBirthdate(birthdate);
			return this;
		}

		@Override
		public PutMeRequestEntity initRequestEntityBuilder() {
			pEntity = new PutMeRequestEntity();
			return pEntity;
		}
	}
}
