/*
 * Carries one token that maps to the JSON key auth_token through both accessors and is left out
 * when null. It is externalized as a single object.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * POJO class that will contain the token that will be used to authenticate requests.
 */

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GoogleEntity implements Externalizable {

	private static final String TAG = GoogleEntity.class.getSimpleName();
	private String mToken;

	public GoogleEntity() {
	}

	@JsonProperty("auth_token")
	public String getToken() {
		return mToken;
	}

	@JsonProperty("auth_token")
	public void setToken(String token) {
		mToken = token;
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		// Reads the one object that writeExternal writes, so any field added later has to be
		// written and read in the same order.
		mToken = (String) input.readObject();

	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeObject(mToken);

	}

}
