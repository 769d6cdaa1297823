package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * The data of a send gift external reply: the Facebook and Google user ids the gift went to.
 */
public class ContainerForSendExternalGiftResponseEntity implements Serializable {

	private static final long serialVersionUID = 7410945364212309145L;

	public List<String> facebook_uids;

	public List<String> google_uids;

	@Override
	public String toString() {
		return "ContainerForSendExternalGiftResponseEntity [facebook_uids=" + facebook_uids + ", google_uids=" + google_uids + "]";
	}
}
