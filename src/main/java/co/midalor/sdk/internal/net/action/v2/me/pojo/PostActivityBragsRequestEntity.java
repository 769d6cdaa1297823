/*
 * Holds the body of a brag post, which Jackson writes from the getters under the JSON names
 * message_type and recipients.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Request entity of PostActivityBrags: the brag's message type and the uuids of the users whose
 * feeds get it.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PostActivityBragsRequestEntity implements Serializable {

	private static final long serialVersionUID = 1137012457093373436L;

	private String message_type;
	/**
	 * Sent as given: a null list is left out by NON_NULL, while an empty list goes out as [].
	 */
	private List<String> recipients;

	public String getMessage_type() {
		return message_type;
	}

	/**
	 * Stored with no check, so any value passes straight to the server.
	 */
	public void setMessage_type(String messageType) {
		this.message_type = messageType;
	}

	public List<String> getRecipients() {
		return recipients;
	}

	public void setRecipients(List<String> recipients) {
		this.recipients = recipients;
	}

	@Override
	public String toString() {
		return "PostActivityBragsRequestEntity [message_type=" + message_type + ", recipients=" + recipients + "]";
	}
}
