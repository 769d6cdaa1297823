package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetGiftRequestsResponseEntity;

/**
 * Fetches the gift requests other users have sent to the current user and that are still open.
 */
public class GetGiftRequests extends AbsNetworkAction<EmptyRequestEntity> {

	private static final String PATH = "requests";

	public GetGiftRequests() {
		this(PATH);
	}

	public GetGiftRequests(String path) {
		super(path, ActionMethod.GET, GetGiftRequestsResponseEntity.class);
	}

}
