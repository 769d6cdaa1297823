/*
 * Holds the body of a group create or modify request, which Jackson writes through the getters. A
 * new instance has a null key and display name and all three flags false.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Request entity of CreateGroup and ModifyGroup: the group's key, display name and its private,
 * visible and closed flags, named as the server reads them.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class CreateGroupRequestEntity implements Serializable {

	private static final long serialVersionUID = 6047718151702154327L;

	private String key;
	private String display_name;
	/**
	 * Primitive flags can never be null, so NON_NULL never drops them: every body carries all
	 * three, false where not set.
	 */
	private boolean is_private;
	private boolean is_visible;
	private boolean is_closed;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getDisplay_name() {
		return display_name;
	}

	public void setDisplay_name(String displayName) {
		this.display_name = displayName;
	}

	/**
	 * Jackson strips "get" and lowercases the next letter, so getIs_private gives the JSON name
	 * is_private; renaming a getter renames the field sent.
	 */
	public boolean getIs_private() {
		return is_private;
	}

	public void setIs_private(boolean isPrivate) {
		this.is_private = isPrivate;
	}

	public boolean getIs_visible() {
		return is_visible;
	}

	public void setIs_visible(boolean isVisible) {
		this.is_visible = isVisible;
	}

	public boolean getIs_closed() {
		return is_closed;
	}

	public void setIs_closed(boolean isClosed) {
		this.is_closed = isClosed;
	}

	@Override
	public String toString() {
		return "CreateGroupRequestEntity [key=" + key + ", display_name=" + display_name + ", is_private=" + is_private
				+ ", is_visible=" + is_visible + ", is_closed=" + is_closed + "]";
	}
}
