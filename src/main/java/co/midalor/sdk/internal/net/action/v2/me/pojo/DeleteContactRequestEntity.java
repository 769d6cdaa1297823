package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.User;

import java.io.Serializable;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Request entity of DeleteContact: the user to remove from the contacts, of whom only the uuid is
 * set, sent as {"user": {"uuid": ...}}.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class DeleteContactRequestEntity implements Serializable {

	private static final long serialVersionUID = 2239547025811860291L;

	private User user;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	@Override
	public String toString() {
		return "DeleteContactRequestEntity [user=" + user + "]";
	}
}
