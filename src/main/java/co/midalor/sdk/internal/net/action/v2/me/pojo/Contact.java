package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.User;

import java.io.Serializable;
import java.util.List;

/**
 * One contact of the current user as the server lists it: the user, the sources the contact came
 * from ("gg", "facebook", "google", "contacts") and the third-party source of the user, if any.
 */
public class Contact implements Serializable {

	private static final long serialVersionUID = -6373524934307214575L;

	public User user;

	public List<String> source;

	public String third_party_source;

	@Override
	public String toString() {
		return "Contact{" +
				"user=" + this.user +
				", source=" + this.source +
				", third_party_source='" + this.third_party_source + '\'' +
				'}';
	}
}
