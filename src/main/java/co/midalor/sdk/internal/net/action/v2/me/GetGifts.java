package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetGiftsResponseEntity;

/**
 * Fetches the gifts the current user has received and not yet accepted or rejected.
 */
public class GetGifts extends AbsNetworkAction<EmptyRequestEntity> {

	private static final String PATH = "gifts";

	public GetGifts() {
		this(PATH);
	}

	public GetGifts(String path) {
		super(path, ActionMethod.GET, GetGiftsResponseEntity.class);
	}

}
