package co.midalor.sdk.internal.net.action.v2.users;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.users.pojo.CheckUserResponseEntity;

/**
 * Looks users up by a field, such as email: GET on the users controller's own path ("users") with
 * the field as query parameter. The reply lists the matching users.
 */
public class CheckUser extends AbsNetworkAction<EmptyRequestEntity> {

	private static final String PATH = "";

	public CheckUser() {
		this(PATH);
	}

	public CheckUser(String path) {
		super(path, ActionMethod.GET, CheckUserResponseEntity.class);
	}
}
