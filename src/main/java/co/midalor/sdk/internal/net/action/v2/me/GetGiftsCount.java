package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetGiftsCountResponseEntity;

/**
 * Fetches how many gifts wait for the current user, the count of what GetGifts lists.
 */
public class GetGiftsCount extends AbsNetworkAction<EmptyRequestEntity> {

	private static final String PATH = "gifts/count";

	public GetGiftsCount() {
		this(PATH);
	}

	public GetGiftsCount(String path) {
		super(path, ActionMethod.GET, GetGiftsCountResponseEntity.class);
	}

}
