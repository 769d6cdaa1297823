/*
 * Fetches users of one application with a GET whose path embeds the app uuid. The uuid is a field
 * serialized with the action, while the exclude and limit options are written straight into the
 * inherited pQueryMap as text. Set the uuid before sending; the query options are only sent if
 * their setters are called.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetUsersByAppUuidResponseEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Fetches random users of an application other than the current user, at most limit of them,
 * leaving out the user's contacts when asked to.
 */
public class GetMeUsersByAppUuid extends AbsNetworkAction<EmptyRequestEntity> {

	/**
	 * Format template with one %s slot filled by the app uuid in getPath.
	 */
	private static final String PATH = "applications/%s/users";
	private static final String QPARAM_EXCLUDE_CONTACTS = "exclude_contacts";
	private static final String QPARAM_LIMIT = "limit";

	private String mAppUuid;

	public GetMeUsersByAppUuid() {
		this(PATH);
	}

	public GetMeUsersByAppUuid(String path) {
		super(path, ActionMethod.GET, GetUsersByAppUuidResponseEntity.class);
	}

	public void setAppUuid(String appUuid) {
		mAppUuid = appUuid;
	}

	public String getAppUuid() {
		return mAppUuid;
	}

	/**
	 * Sent as "exclude_contacts=true" or "exclude_contacts=false".
	 */
	public void setExcludeContacts(boolean excludeContacts) {
		pQueryMap.put(QPARAM_EXCLUDE_CONTACTS, Boolean.toString(excludeContacts));
	}

	/**
	 * The value goes in as written, so 25 becomes "limit=25" and zero or negatives are sent
	 * unchanged.
	 */
	public void setLimit(int limit) {
		pQueryMap.put(QPARAM_LIMIT, Integer.toString(limit));
	}

	/**
	 * String.format fills the %s slot; a null uuid formats as "null".
	 */
	@Override
	public String getPath() {
		// Uuid "app1" gives "applications/app1/users".
		return String.format(PATH, mAppUuid);
	}

	/**
	 * Only the uuid is read here; the query options rely on whatever the superclass restores.
	 */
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
