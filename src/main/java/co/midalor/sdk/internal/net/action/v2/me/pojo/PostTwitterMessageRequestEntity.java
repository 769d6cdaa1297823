/*
 * Holds the body of a Twitter post. The JsonProperty names on the accessors, not the m-prefixed
 * fields, set the keys message and twitter.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Request entity of PostTwitterMessage and PostTwitterMessageWithMedia: the message and, under
 * "twitter", the user's Twitter token key and secret.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PostTwitterMessageRequestEntity implements Serializable {

	private static final long serialVersionUID = -1729840611366385120L;

	private String mMessage;
	/**
	 * PostTwitterMessageWithMedia's builder puts a fresh TwitterEntity here before its key and
	 * secret setters write into it. If this stays null, NON_NULL drops "twitter".
	 */
	private TwitterEntity mTwitterEntity;

	@JsonProperty("message")
	public String getMessage() {
		return mMessage;
	}

	@JsonProperty("message")
	public void setMessage(String message) {
		mMessage = message;
	}

	@JsonProperty("twitter")
	public TwitterEntity getTwitterEntity() {
		return mTwitterEntity;
	}

	@JsonProperty("twitter")
	public void setTwitterEntity(TwitterEntity twitterEntity) {
		mTwitterEntity = twitterEntity;
	}

	@Override
	public String toString() {
		// Prints only the message, so the token key and secret under twitter never show.
		return "PostTwitterMessageRequestEntity [message=" + mMessage + "]";
	}
}
