package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.groups.GroupRole;

import java.util.Locale;

/**
 * Request entity representing an action to change an User's role within a group
 * 
 */
public class ChangeGroupRoleRequestEntity {
	String role;

	/**
	 * @return the role
	 */
	public String getRole() {
		return role;
	}

	/**
	 * @param role
	 *            the role to set
	 */
	public void setRole(GroupRole role) {
		// Stores the lowercased toString of the role, so getRole returns a string rather than a
		// GroupRole. A null role throws NullPointerException here.
		this.role = role.toString().toLowerCase(Locale.ROOT);
	}
}
