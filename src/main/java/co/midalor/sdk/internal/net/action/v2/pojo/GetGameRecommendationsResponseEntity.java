package co.midalor.sdk.internal.net.action.v2.pojo;

import co.midalor.sdk.internal.dao.Application;
import co.midalor.sdk.internal.net.proxy.ApplicationProxy;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

/**
 * Response entity of GetGameRecommendations: {"data": [ ... ]}, the recommended applications. Each
 * is read as an ApplicationProxy, so its "resources" object is kept until the application is
 * stored.
 */
public class GetGameRecommendationsResponseEntity extends BaseResponseEntity<List<Application>> {
	private static final long serialVersionUID = 2081733493757813626L;

	@Override
	@JsonDeserialize(contentAs = ApplicationProxy.class)
	public void setData(List<Application> data) {
		super.setData(data);
	}

	/**
	 * @return the recommended applications, or null if the reply held none
	 */
	@JsonIgnore
	public List<Application> getApplications() {
		return getData();
	}
}
