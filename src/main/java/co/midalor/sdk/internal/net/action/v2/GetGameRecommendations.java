/*
 * Describes the GET request for the games recommended for an application. Only the app id lives in
 * this class and is serialized after the superclass state; CommonApiController hands limit and
 * offset to prepareAction as string values.
 */
package co.midalor.sdk.internal.net.action.v2;

import co.midalor.sdk.internal.net.action.v2.pojo.GetGameRecommendationsResponseEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Gets the games recommended for an application: GET "applications/{appUuid}/recommendations",
 * paged by the "limit" and "offset" query parameters.
 */
public class GetGameRecommendations extends AbsNetworkAction<EmptyRequestEntity> {

    private static final String PATH = "applications/%s/recommendations";

    private String mAppUuid;

    public GetGameRecommendations() {
        this(PATH);
    }

    public GetGameRecommendations(String path) {
        super(path, ActionMethod.GET, GetGameRecommendationsResponseEntity.class);
    }

    public void setAppUuid(String appUuid) {
        mAppUuid = appUuid;
    }

    public String getAppUuid() {
        return mAppUuid;
    }

    @Override
    public String getPath() {
        // The query parameters are not part of this string: app id "abc" gives
        // "applications/abc/recommendations" whatever limit and offset are.
        return String.format(PATH, mAppUuid);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        // Reads back exactly what writeExternal wrote, in the same order.
        mAppUuid = (String) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeObject(mAppUuid);
    }
}
