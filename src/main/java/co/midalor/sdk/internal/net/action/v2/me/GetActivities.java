package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.enums.FeedType;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetActivitiesByQueryResponseEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Locale;

/**
 * Fetches one activity feed of the current user. The feed type names the last path segment; the
 * paging options (anchorUUID, time_offset, order) travel in the query, set through prepareAction.
 */
public class GetActivities extends AbsNetworkAction<EmptyRequestEntity> {

	private static final String PATH = "activities/";

	private FeedType mFeedType;

	public GetActivities() {
		this(PATH);
	}

	public GetActivities(String path) {
		super(path, ActionMethod.GET, GetActivitiesByQueryResponseEntity.class);
	}

	public void setFeedType(FeedType feedType) {
		mFeedType = feedType;
	}

	public FeedType getFeedType() {
		return mFeedType;
	}

	@Override
	public String getPath() {
		// The type's name in lower case, so a constant FRIENDS gives "activities/friends".
		return PATH + mFeedType.name().toLowerCase(Locale.US);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		mFeedType = (FeedType) in.readObject();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeObject(mFeedType);
	}
}
