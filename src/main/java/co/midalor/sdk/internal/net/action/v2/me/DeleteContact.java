package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.DeleteContactRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * Removes a user from the current user's contacts. The user is named in the body,
 * {"user": {"uuid": ...}}, not in the path.
 */
public class DeleteContact extends AbsNetworkAction<DeleteContactRequestEntity> {

	private static final String PATH = "contacts";

	public DeleteContact() {
		this(PATH);
	}

	public DeleteContact(String path) {
		super(path, ActionMethod.DELETE, BaseResponseEntity.class);
	}

}
