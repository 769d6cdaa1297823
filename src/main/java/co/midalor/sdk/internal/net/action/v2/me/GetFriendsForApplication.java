package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetFriendsForApplicationResponseEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Fetches the current user's contacts who use the given application.
 */
public class GetFriendsForApplication extends AbsNetworkAction<EmptyRequestEntity> {

	private static final String PATH = "applications/%s/contacts";

	private String mAppUuid;

	public GetFriendsForApplication() {
		this(PATH);
	}

	public GetFriendsForApplication(String path) {
		super(path, ActionMethod.GET, GetFriendsForApplicationResponseEntity.class);
	}

	public void setAppUuid(String appUuid) {
		mAppUuid = appUuid;
	}

	/**
	 * The response processor reads this from the action in the result bundle to know which
	 * application the contacts belong to.
	 */
	public String getAppUuid() {
		return mAppUuid;
	}

	@Override
	public String getPath() {
		// Uuid "app1" gives "applications/app1/contacts".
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
