package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.Application;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;
import co.midalor.sdk.internal.net.proxy.ApplicationProxy;

import java.util.List;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

/**
 * Reply to GetMeGameRecommendations: the applications recommended to the current user. Each is
 * read as an ApplicationProxy, so its "resources" object is kept until the application is stored.
 */
public class GetMeGameRecommendationsResponseEntity extends BaseResponseEntity<List<Application>> {

	private static final long serialVersionUID = -5161306214858340318L;

	@Override
	@JsonDeserialize(contentAs = ApplicationProxy.class)
	public void setData(List<Application> data) {
		super.setData(data);
	}

}
