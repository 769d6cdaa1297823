/*
 * Holds a token key, a token secret and a connected flag, mapped to JSON as token_key,
 * token_secret and connected, with null strings omitted. The same three values are externalized in
 * a fixed order: key, then secret, then the flag as a primitive boolean. readExternal has to read
 * them back in exactly that order.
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
 * 
 */

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class TwitterEntity implements Externalizable {
	private String mKey;
	private String mSecret;
	/**
	 * Primitive, so it defaults to false and is always present in JSON, because NON_NULL only
	 * drops null values.
	 */
	private boolean mConnected;

	public TwitterEntity() {
	}

	@JsonProperty("token_key")
	public String getKey() {
		return mKey;
	}

	@JsonProperty("token_key")
	public void setKey(String key) {
		this.mKey = key;
	}

	@JsonProperty("token_secret")
	public String getSecret() {
		return this.mSecret;
	}

	@JsonProperty("token_secret")
	public void setSecret(String secret) {
		this.mSecret = secret;
	}

	@JsonProperty("connected")
	public boolean isConnected() {
		return this.mConnected;
	}

	@JsonProperty("connected")
	public void setConnected(boolean connected) {
		this.mConnected = connected;
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		this.mKey = (String) input.readObject();
		this.mSecret = (String) input.readObject();
		// Read with readBoolean, not readObject, to match the primitive write in writeExternal.
		this.mConnected = input.readBoolean();

	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeObject(this.mKey);
		output.writeObject(this.mSecret);
		output.writeBoolean(this.mConnected);

	}

}
