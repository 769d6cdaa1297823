/*
 * Describes the GET request for one leaderboard of an application, chosen by app id and
 * leaderboard key. CommonApiController.getLeaderboard sets both, getPath fills them into the
 * template, and both are serialized after the superclass state.
 */
package co.midalor.sdk.internal.net.action.v2;

import co.midalor.sdk.internal.net.action.v2.me.pojo.GetLeaderboardResponseEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Gets one leaderboard of an application: GET "applications/{appUuid}/leaderboards/{key}".
 */
public class GetLeaderboard extends AbsNetworkAction<EmptyRequestEntity> {

    private static final String PATH = "applications/%s/leaderboards/%s";

    private String mAppUuid;
    private String mKey;

    public GetLeaderboard() {
        this(PATH);
    }

    public GetLeaderboard(String path) {
        super(path, ActionMethod.GET, GetLeaderboardResponseEntity.class);
    }

    public void setAppUuid(String appUuid) {
        mAppUuid = appUuid;
    }

    public String getAppUuid() {
        return mAppUuid;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }

    @Override
    public String getPath() {
        // The app id fills the first slot and the key the second: "abc" and "weekly" give
        // "applications/abc/leaderboards/weekly".
        return String.format(PATH, mAppUuid, mKey);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        // Must read in the order writeExternal writes: app id, then key.
        mAppUuid = (String) in.readObject();
        mKey = (String) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeObject(mAppUuid);
        out.writeObject(mKey);
    }
}
