/*
 * Internal friend-sync contract: posting a source's contact data with its field names, and trying
 * a sync for one source or for all sources.
 */
package co.midalor.sdk.internal.core;

import androidx.annotation.NonNull;

import co.midalor.sdk.RaveCompletionListener;

import java.util.List;
import java.util.Map;

public interface RaveCoreFriends {

	public abstract void postContactListSync(String source, Map<String, ?> data,
			List<String> fields, @NonNull RaveCompletionListener listener);

	public abstract void tryFriendsSync(String source, boolean force, @NonNull RaveCompletionListener listener);

	void tryFriendsSyncAll(@NonNull RaveCompletionListener listener);

}
