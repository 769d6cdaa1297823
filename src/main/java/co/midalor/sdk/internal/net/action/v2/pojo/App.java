package co.midalor.sdk.internal.net.action.v2.pojo;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The application a request is made for, written as {"uuid": ...}.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class App implements Serializable {
	private static final long serialVersionUID = -2238465316472939214L;

	private String mUUID;

	@JsonProperty("uuid")
	public String getUUID() {
		return mUUID;
	}

	@JsonProperty("uuid")
	public void setUUID(String uuid) {
		mUUID = uuid;
	}

	@Override
	public String toString() {
		return "App [mUUID=" + mUUID + "]";
	}
}
