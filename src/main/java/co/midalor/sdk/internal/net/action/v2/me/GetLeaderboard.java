/*
 * Fetches one leaderboard by key with a GET whose path is the fixed prefix plus the key. The key
 * must be set before sending, and it is serialized after the superclass state so a restored action
 * targets the same board.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetLeaderboardResponseEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Fetches one leaderboard of this application by key, with the current user's high score and
 * positions on it.
 */
public class GetLeaderboard extends AbsNetworkAction<EmptyRequestEntity> {

	private static final String PATH = "application/leaderboards/";

	/**
	 * Appended unencoded to the path; a null key yields the text "null" through string
	 * concatenation.
	 */
	private String mKey;

	public GetLeaderboard() {
		this(PATH);
	}

	/**
	 * getPath ignores this argument and always starts from PATH.
	 */
	public GetLeaderboard(String path) {
		super(path, ActionMethod.GET, GetLeaderboardResponseEntity.class);
	}

	public void setKey(String key) {
		mKey = key;
	}

	public String getKey() {
		return mKey;
	}

	@Override
	public String getPath() {
		// Key "lb" gives "application/leaderboards/lb".
		return PATH + mKey;
	}

	/**
	 * Reads the key after the superclass state, the order writeExternal uses.
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		mKey = (String) in.readObject();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeObject(mKey);
	}
}
