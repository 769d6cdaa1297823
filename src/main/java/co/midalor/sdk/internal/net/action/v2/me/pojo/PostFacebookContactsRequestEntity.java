package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Request entity carrying a Facebook token, as {"facebook": {"token": ...}}: the body of
 * PostContacts for Facebook, PostFacebookToken and PostMeFacebookContacts.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PostFacebookContactsRequestEntity implements Serializable {

	private static final long serialVersionUID = -7207391563339342868L;

	private FacebookEntity mFacebookEntity;

	@JsonProperty("facebook")
	public FacebookEntity getFacebookEntity() {
		return mFacebookEntity;
	}

	@JsonProperty("facebook")
	public void setFacebookEntity(FacebookEntity facebookEntity) {
		mFacebookEntity = facebookEntity;
	}

}
