package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Request entity of CreateGroupUserBlock and RevokeGroupUserBlock: the uuids of the users to block
 * in, or unblock from, a group.
 */
public class CreateGroupBlockRequestEntity implements Serializable {

	private static final long serialVersionUID = -5316001474416180473L;

	private ArrayList<String> users;

	public ArrayList<String> getUsers() {
		return users;
	}

	public void setUsers(ArrayList<String> users) {
		this.users = users;
	}

	@Override
	public String toString() {
		return "CreateGroupBlockRequestEntity [users=" + users + "]";
	}
}
