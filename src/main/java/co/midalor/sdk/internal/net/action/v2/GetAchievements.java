/*
 * Describes the GET request for an application's achievements. CommonApiController.getAchievements
 * sets the app id and passes the action to initAction, getPath places the id into the template,
 * and the id is written after the superclass state when the action is serialized.
 */
package co.midalor.sdk.internal.net.action.v2;

import co.midalor.sdk.internal.net.action.v2.me.pojo.GetAchievementsResponseEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Gets the achievements of an application: GET "applications/{appUuid}/achievements".
 */
public class GetAchievements extends AbsNetworkAction<EmptyRequestEntity> {

    private static final String PATH = "applications/%s/achievements";

    private String mAppUuid;

    public GetAchievements() {
        this(PATH);
    }

    public GetAchievements(String path) {
        super(path, ActionMethod.GET, GetAchievementsResponseEntity.class);
    }

    public void setAppUuid(String appUuid) {
        mAppUuid = appUuid;
    }

    public String getAppUuid() {
        return mAppUuid;
    }

    @Override
    public String getPath() {
        // Uses the PATH constant, not the constructor's path argument: app id "abc" gives
        // "applications/abc/achievements".
        return String.format(PATH, mAppUuid);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        mAppUuid = (String) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeObject(mAppUuid);
    }
}
