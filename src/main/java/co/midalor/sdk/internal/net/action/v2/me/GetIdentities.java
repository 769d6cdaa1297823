/*
 * Chooses between two GET routes for identities with one flag fixed at construction. The flag is
 * read by getPath each time the path is needed and travels with the superclass state through
 * Externalizable.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetIdentitiesResponseEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Fetches the current user's identities: all of them, or only those known to this application.
 */
public class GetIdentities extends AbsNetworkAction<EmptyRequestEntity> {

	private static final String PATH = "identities";
	private static final String APPLICATION_PATH = "application/identities";

	/**
	 * Set only in the constructor or by readExternal; no setter exists.
	 */
	private boolean mForApplication;

	public GetIdentities() {
		this(false);
	}

	/**
	 * The superclass always receives PATH; the flag alone picks the route later in getPath.
	 */
	public GetIdentities(boolean forApplication) {
		super(PATH, ActionMethod.GET, GetIdentitiesResponseEntity.class);
		mForApplication = forApplication;
	}

	public boolean isForApplication() {
		return mForApplication;
	}

	/**
	 * true gives "application/identities", false gives "identities".
	 */
	@Override
	public String getPath() {
		return mForApplication ? APPLICATION_PATH : PATH;
	}

	/**
	 * The boolean follows the superclass state in the stream, matching the order in writeExternal.
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		mForApplication = in.readBoolean();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeBoolean(mForApplication);
	}
}
