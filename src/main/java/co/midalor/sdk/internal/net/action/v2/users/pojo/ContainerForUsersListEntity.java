package co.midalor.sdk.internal.net.action.v2.users.pojo;

import co.midalor.sdk.internal.dao.User;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A "data" object holding a list of users: {"users": [ ... ]}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContainerForUsersListEntity implements Serializable {
	private static final long serialVersionUID = -5817925473027714390L;

	private List<User> users;

	public List<User> getUsers() {
		return users;
	}

	public void setUsers(List<User> users) {
		this.users = users;
	}

	@Override
	public String toString() {
		return "ContainerForUsersListEntity [users=" + users + "]";
	}
}
