package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * Reply to GetIdentities: the current user's identities, all of them or those of this application.
 */
public class GetIdentitiesResponseEntity extends BaseResponseEntity<List<String>> {

	private static final long serialVersionUID = 793280154287443478L;

}
