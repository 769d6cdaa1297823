package co.midalor.sdk.internal.net.action.v2.me.pojo;

/**
 * A contact that came from Facebook. Its source is the single string "facebook"; this field hides
 * the source list of Contact, which stays null.
 */
public class FacebookContact extends Contact {

	private static final long serialVersionUID = 1209532405380771622L;

	public String source;

	@Override
	public String toString() {
		return "FacebookContact{" +
				"user=" + this.user +
				", source='" + this.source + '\'' +
				'}';
	}
}
