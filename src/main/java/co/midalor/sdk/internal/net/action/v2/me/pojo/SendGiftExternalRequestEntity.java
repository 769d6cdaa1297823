package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonTypeInfo;
import org.codehaus.jackson.annotate.JsonTypeName;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * This class represents the request content of send gift external action.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.WRAPPER_OBJECT)
@JsonTypeName("external_gift")
public class SendGiftExternalRequestEntity implements Serializable {

	private static final long serialVersionUID = -8713115921664672482L;

	/**
	 * The lists are stored by reference. NON_EMPTY leaves a null or empty uid list out of the
	 * JSON, and NON_NULL leaves out a null key. WRAPPER_OBJECT wraps the whole body as
	 * {"external_gift": {...}}.
	 */
	public SendGiftExternalRequestEntity(String key, List<String> facebookUids, List<String> googleUids) {
		this.key = key;
		this.facebook_uids = facebookUids;
		this.google_uids = googleUids;
	}

	/**
	 * The Gift Type Key of the gift the user is sending
	 */
	public String key;

	/**
	 * A list of Facebook User Ids of the Users this request is being sent to
	 */
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
	public List<String> facebook_uids;

	/**
	 * A list of Google User Ids of the Users this request is being sent to
	 */
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
	public List<String> google_uids;
}
