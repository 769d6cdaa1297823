/*
 * Request body that pairs a GoogleEntity, exposed in JSON under google_id, with an App, leaving
 * null members out of the JSON. Java serialization of it writes the GoogleEntity through that
 * class's own externalization.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.App;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Request entity for the PostGoogleContacts action
 */

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PostGoogleContactsRequestEntity implements Serializable {

	@JsonProperty("google_id")
	public GoogleEntity getGoogleEntity() {
		return mGoogleEntity;
	}

	@JsonProperty("google_id")
	public void setGoogleEntity(GoogleEntity googleEntity) {
		mGoogleEntity = googleEntity;
	}

	public App getApp() {
		return mApp;
	}

	public void setApp(App app) {
		mApp = app;
	}

	private GoogleEntity mGoogleEntity;
	private App mApp;

}
