/*
 * Holds the profile fields of a PutMe body. Jackson writes each one through its getter and wraps
 * the result under the type name user, so a request that sets only email goes out as
 * {"user":{"email":...}}.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonTypeInfo;
import org.codehaus.jackson.annotate.JsonTypeName;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Request entity of PutMe: the profile fields to change. WRAPPER_OBJECT wraps the body as
 * {"user": {...}}, and NON_NULL leaves out every field not set.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.WRAPPER_OBJECT)
@JsonTypeName("user")
public class PutMeRequestEntity implements Serializable {

	private static final long serialVersionUID = -4019640151528409127L;

	/**
	 * Every field is a String that starts null, so a new entity sends {"user":{}} until setters
	 * run.
	 */
	private String username;
	private String display_name;
	private String name;
	private String email;
	private String gender;
	private String birthdate;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * The getter name gives the JSON key display_name; PutMe's setDisplayName writes here.
	 */
	public String getDisplay_name() {
		return display_name;
	}

	public void setDisplay_name(String displayName) {
		this.display_name = displayName;
	}

	/**
	 * The user's real name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set by PutMe's setRealName and sent under the key name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * The birthdate as the server writes dates, yyyy-MM-dd.
	 */
	public String getBirthdate() {
		return birthdate;
	}

	/**
	 * Passed through as text; nothing checks the yyyy-MM-dd form.
	 */
	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	@Override
	public String toString() {
		return "PutMeRequestEntity [username=" + username + ", display_name=" + display_name + ", name=" + name + ", email="
				+ email + ", gender=" + gender + ", birthdate=" + birthdate + "]";
	}
}
