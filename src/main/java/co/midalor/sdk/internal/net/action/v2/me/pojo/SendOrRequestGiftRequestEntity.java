package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Request entity of SendGift and RequestGift: the gift type, by id or by key, and the uuids of the
 * users the gift or request goes to. NON_NULL leaves out whichever of id and key is null.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class SendOrRequestGiftRequestEntity implements Serializable {

	private static final long serialVersionUID = 3915540410069264306L;

	public SendOrRequestGiftRequestEntity(String giftTypeId, String giftTypeKey, List<String> userUuids) {
		this.gift_type_id = giftTypeId;
		this.key = giftTypeKey;
		this.user_uuids = userUuids;
	}

	/**
	 * The id of the gift type
	 */
	public String gift_type_id;

	/**
	 * The key of the gift type
	 */
	public String key;

	/**
	 * The uuids of the users the gift or request goes to
	 */
	public List<String> user_uuids;
}
