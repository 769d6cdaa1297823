package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;

/**
 * Error reply of an action whose error class is this one: the same "error" object as ErrorEntity,
 * kept as its own type so a response processor can tell Facebook failures apart.
 */
public class FacebookErrorEntity extends ErrorEntity {

	/**
	 * Externalizable needs a public no-arg constructor to create the instance before readExternal
	 * runs.
	 */
	public FacebookErrorEntity() {
	}

}
