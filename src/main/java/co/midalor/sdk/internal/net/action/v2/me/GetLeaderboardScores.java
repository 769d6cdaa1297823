/*
 * Builds a GET request for a leaderboard's scores and expects a GetLeaderboardScoresResponseEntity
 * in reply. The request path comes from the base path, the leaderboard key, an optional version
 * suffix and an optional contacts segment. The key, contacts flag and version are written and read
 * after the superclass state.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetLeaderboardScoresResponseEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class GetLeaderboardScores extends AbsNetworkAction<Object> {
    public static final String QPARAM_PAGE = "page";
    public static final String QPARAM_PAGE_SIZE = "page_size";
    public static final String QPARAM_USER_UUID = "user_uuid";
    public static final String QPARAM_SCORE = "score";
    public static final String QPARAM_ADJACENT = "adjacent";

    private static final String PATH = "%sapplication/leaderboards/%s%s/scores%s";

    private String mLeaderboardKey;
    private int version = 1;
    private boolean contactsOnly;

    public GetLeaderboardScores() {
        // Empty base path, so getPath output starts with "application/".
        this("");
    }

    public GetLeaderboardScores(String path) {
        super(path, ActionMethod.GET, GetLeaderboardScoresResponseEntity.class);
    }

    /**
     * Reads must follow the exact order of writeExternal.
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        mLeaderboardKey = (String) in.readObject();
        contactsOnly = in.readBoolean();
        version = in.readInt();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Order here is superclass state, key, flag, version, and readExternal must mirror it
        // exactly.
        super.writeExternal(out);
        out.writeObject(mLeaderboardKey);
        out.writeBoolean(contactsOnly);
        out.writeInt(version);
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setLeaderboardKey(String uuid) {
        mLeaderboardKey = uuid;
    }

    public String getLeaderboardKey() {
        return mLeaderboardKey;
    }

    public void setContactsOnly(boolean withFriends) {
        this.contactsOnly = withFriends;
    }

    public boolean getWithFriends() {
        return contactsOnly;
    }

    /**
     * A null key is formatted by String.format as the text "null".
     */
    @Override
    public String getPath() {
        // Example: empty base path, key "lb", version 1, contacts only gives
        // "application/leaderboards/lb@1/scores/contacts". Version -1 without contacts gives
        // "application/leaderboards/lb/scores".
        return String.format(PATH, super.getPath(), mLeaderboardKey, (version != -1) ? "@" + version : "", contactsOnly ? "/contacts" : "");
    }
}
