/*
 * Carries one token string that is left out of JSON when null and is written through Java
 * externalization as a single object.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A POJO class that encloses an user's facebook specific data, such as the facebook token
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class FacebookEntity implements Externalizable {

	private String mToken;

	public FacebookEntity() {
	}

	public String getToken() {
		return this.mToken;
	}

	public void setToken(String token) {
		this.mToken = token;
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		// Reads exactly one object, matching the single object written by writeExternal; the two
		// methods must change together or the stream misaligns.
		this.mToken = (String) input.readObject();

	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeObject(this.mToken);

	}

}
