package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Request entity of PostContacts for the "gg" and "contacts" sources: the source and one list of
 * identities to add, by username, email or uuid. NON_NULL leaves the unset lists out.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PostContactsRequestEntity implements Serializable {

	private static final long serialVersionUID = -2786339524364512385L;

	private String mSource;
	private List<String> mUsernames;
	private List<String> mEmails;
	private List<String> mUUIDs;

	@JsonProperty("source")
	public String getSource() {
		return mSource;
	}

	@JsonProperty("source")
	public void setSource(String source) {
		mSource = source;
	}

	@JsonProperty("usernames")
	public List<String> getUsernames() {
		return mUsernames;
	}

	@JsonProperty("usernames")
	public void setUsernames(List<String> usernames) {
		mUsernames = usernames;
	}

	@JsonProperty("emails")
	public List<String> getEmails() {
		return mEmails;
	}

	@JsonProperty("emails")
	public void setEmails(List<String> emails) {
		mEmails = emails;
	}

	@JsonProperty("uuids")
	public List<String> getUUIDS() {
		return mUUIDs;
	}

	@JsonProperty("uuids")
	public void setUUIDS(List<String> uuids) {
		mUUIDs = uuids;
	}

	@Override
	public String toString() {
		return "PostContactsRequestEntity [source=" + mSource + ", usernames=" + mUsernames + ", emails=" + mEmails + ", uuids="
				+ mUUIDs + "]";
	}
}
