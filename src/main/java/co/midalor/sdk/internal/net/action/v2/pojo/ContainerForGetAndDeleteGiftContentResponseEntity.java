package co.midalor.sdk.internal.net.action.v2.pojo;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The "data" of a gift content fetch or delete: the gift type key attached to an external id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContainerForGetAndDeleteGiftContentResponseEntity implements Serializable {
	private static final long serialVersionUID = 5311283474906118170L;

	public String gift_key;

	@Override
	public String toString() {
		return "ContainerForGetAndDeleteGiftContentResponseEntity [gift_key=" + gift_key + "]";
	}
}
