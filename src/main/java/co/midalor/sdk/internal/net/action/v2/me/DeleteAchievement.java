/*
 * Sends a DELETE for one achievement, whose uuid is appended to the fixed path only when getPath
 * runs, not at construction. The uuid must be set before the request is sent, and it is written
 * out with the superclass state so an action restored through Externalizable keeps its target.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Removes one achievement from the current user in this application, so it counts as locked again.
 */
public class DeleteAchievement extends AbsNetworkAction<EmptyRequestEntity> {

	private static final String PATH = "application/achievements/";

	private String mAchievementUuid;

	public DeleteAchievement() {
		this(PATH);
	}

	/**
	 * The path argument reaches only the superclass; getPath below always builds from PATH, so a
	 * different path passed here does not change the route.
	 */
	public DeleteAchievement(String path) {
		super(path, ActionMethod.DELETE, BaseResponseEntity.class);
	}

	public void setAchievementUuid(String uuid) {
		mAchievementUuid = uuid;
	}

	public String getAchievementUuid() {
		return mAchievementUuid;
	}

	@Override
	public String getPath() {
		// Uuid "a1" gives "application/achievements/a1".
		return PATH + mAchievementUuid;
	}

	/**
	 * The uuid is read after the superclass state, in the same order writeExternal writes it; a
	 * mismatch in either method misreads the stream.
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		mAchievementUuid = (String) in.readObject();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeObject(mAchievementUuid);
	}
}
