/*
 * Describes the GET request for all leaderboards of an application.
 * CommonApiController.getLeaderboards sets the app id, getPath fills it into the template, and the
 * id is serialized after the superclass state.
 */
package co.midalor.sdk.internal.net.action.v2;

import co.midalor.sdk.internal.net.action.v2.me.pojo.GetLeaderboardsResponseEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Gets the leaderboards of an application: GET "applications/{appUuid}/leaderboards".
 */
public class GetLeaderboards extends AbsNetworkAction<EmptyRequestEntity> {

    private static final String PATH = "applications/%s/leaderboards";

    private String mAppUuid;

    public GetLeaderboards() {
        this(PATH);
    }

    public GetLeaderboards(String path) {
        super(path, ActionMethod.GET, GetLeaderboardsResponseEntity.class);
    }

    public void setAppUuid(String appUuid) {
        mAppUuid = appUuid;
    }

    public String getAppUuid() {
        return mAppUuid;
    }

    @Override
    public String getPath() {
        // Built from the PATH constant, not the constructor's path argument: app id "abc" gives
        // "applications/abc/leaderboards", and an unset id becomes "null".
        return String.format(PATH, mAppUuid);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        // Paired with writeExternal: superclass state comes first, then the id.
        mAppUuid = (String) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeObject(mAppUuid);
    }
}
