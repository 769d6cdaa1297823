/*
 * Describes the GET request for an application's gift types. ApplicationApiController.getGiftsType
 * sets the app id, getPath fills it into the template, and the id is serialized after the
 * superclass state.
 */
package co.midalor.sdk.internal.net.action.v2.applications;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.applications.pojo.GetGiftTypesResponseEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Gets the gift types of an application: GET "applications/{appUuid}/gift_types".
 */
public class GetGiftTypes extends AbsNetworkAction<EmptyRequestEntity> {

	/**
	 * Holds no "applications" prefix; that segment is the controller's PATH_SEGMENT, which is sent
	 * with the action.
	 */
	private static final String PATH = "%s/gift_types";

	private String mAppUuid;

	public GetGiftTypes() {
		this(PATH);
	}

	public GetGiftTypes(String path) {
		super(path, ActionMethod.GET, GetGiftTypesResponseEntity.class);
	}

	public void setAppUuid(String appUuid) {
		mAppUuid = appUuid;
	}

	public String getAppUuid() {
		return mAppUuid;
	}

	@Override
	public String getPath() {
		// App id "abc" gives "abc/gift_types".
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
