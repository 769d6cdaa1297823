package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Request entity of PostGiftContent: the key of the gift type to attach and how many recipients
 * may claim it.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PostGiftContentRequestEntity implements Serializable {

	private static final long serialVersionUID = -6440371180853926611L;

	public PostGiftContentRequestEntity(String giftKey, int count) {
		this.gift_key = giftKey;
		this.count = count;
	}

	public String gift_key;

	public int count;
}
