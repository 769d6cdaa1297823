/*
 * Gathers the SDK's calls about the current user: contacts, achievements, leaderboards, gifts,
 * random users and identities. Each public method forwards its arguments to the MeApiController
 * from getController(), which is inherited from RaveBaseManager. Some methods first fill in the
 * application id from RaveSettings, reshape their input, or change the cache. Replies come back
 * through the processor that getResponseProcessor hands out. It writes list-type data into the
 * shared RaveMeCache and then publishes every reply under the single operation id. Error replies
 * are logged and published as a code and message, and the cache is left as it was.
 */
package co.midalor.sdk.internal;

import android.os.Bundle;

import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveLeaderboardsRequest;
import co.midalor.sdk.internal.cache.RaveMeCache;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsPostField;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsSource;
import co.midalor.sdk.internal.net.action.v2.me.GetFriendsForApplication;
import co.midalor.sdk.internal.net.action.v2.me.IMeApiResponseProcessor;
import co.midalor.sdk.internal.net.action.v2.me.MeApiController;
import co.midalor.sdk.internal.net.action.v2.me.pojo.FacebookResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetAchievementNextContactsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetAchievementsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetActivitiesByQueryResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetContactsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetFacebookContactsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetFriendsForApplicationResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetGiftRequestsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetGiftsCountResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetGiftsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetIdentitiesResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetLeaderboardResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetLeaderboardScoresResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetLeaderboardsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetMeGameRecommendationsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetNextAchievementResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetUsersByAppUuidResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostMeFacebookContactsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PutMeResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.RequestGiftResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.SendGiftExternalResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.SendGiftResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;
import co.midalor.util.logger.RaveLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Requests about the current user ("me") go through the mediator's MeApiController. Replies arrive
 * at MyResponseProcessor, which stores what they carry in the RaveMeCache before publishing it, so
 * a listener told of success can read the new data from the cache.
 */
public class RaveMeManager extends RaveBaseManager<IMeApiResponseProcessor, MeApiController> {
	/**
	 * Tags the log line written when an error reply arrives.
	 */
	private static final String TAG = RaveMeManager.class.getSimpleName();

	/**
	 * Every published result uses this operation id.
	 */
	private static final int DEF_OP_ID = -1;

	/**
	 * How many users a random user fetch asks for when the caller gives no limit.
	 */
	private static final int DEFAULT_RANDOM_USERS_LIMIT = 10;

	/**
	 * Built once in the constructor. The processor writes it on replies, getCache exposes it to
	 * readers, and deleteContact changes it directly.
	 */
	private RaveMeCache cache;

	public RaveMeManager(RaveSessionMediator mediator) {
		super(mediator);
		// The cache shares the mediator, so it reads and writes the session's database.
		cache = new RaveMeCache(mediator);
	}

	/**
	 * Returns the same cache the processor writes to, so a reader sees whatever the latest handled
	 * reply stored.
	 */
	public RaveMeCache getCache() {
		return cache;
	}

	/**
	 * Tells the base manager which controller class to work with, matching the second type
	 * parameter of RaveBaseManager.
	 */
	@Override
	public Class<MeApiController> getApiController() {
		return MeApiController.class;
	}

	/**
	 * Returns a new processor on each call. The processors keep no state of their own and all
	 * write to this manager's single cache.
	 */
	@Override
	public IMeApiResponseProcessor getResponseProcessor() {
		return new MyResponseProcessor();
	}

	/**
	 * Read from RaveSettings on every call, so a changed application id applies to later requests.
	 */
	private static String getApplicationId() {
		return RaveSettings.get(RaveSettings.General.ApplicationID);
	}

	// CONTACTS

	public void getContacts() {
		// Sends the same request as getContacts(null).
		getController().getContacts(null);
	}

	/**
	 * @param thirdParty third-party source whose ids the contacts should carry
	 */
	public void getContacts(String thirdParty) {
		getController().getContacts(thirdParty);
	}

	public void getFriendsForApplication(String applicationId) {
		// The cache is not touched here. The reply handler stores the friends under the app uuid
		// that this request's action carries.
		getController().getFriendsListForApplication(applicationId);
	}

	/**
	 * Adds contacts from the source. For FACEBOOK and GOOGLE the source carries the token in its
	 * extra data and field and values are not used.
	 */
	public void postContacts(ContactsSource source, ContactsPostField field, List<String> values) {
		// The application id always comes from settings; callers cannot choose it.
		getController().postContacts(getApplicationId(), source, field, values);
	}

	public void getFacebookContacts() {
		getController().getFacebookContacts();
	}

	/**
	 * The contact leaves the cache at once, as the reply does not name it.
	 */
	public void deleteContact(String raveId) {
		// The cache is changed before the request is sent. The Error handler only publishes, so a
		// failed delete still leaves the contact out of the cache.
		cache.deleteContact(raveId);
		getController().deleteContact(raveId);
	}

	// ACHIEVEMENTS AND LEADERBOARDS

	public void getAchievements() {
		getController().getAchievements();
	}

	public void getLeaderboards() {
		getController().getLeaderboards();
	}

	public void getLeaderboard(String leaderboardKey) {
		getController().getLeaderboard(leaderboardKey);
	}

	public void getLeaderboardScores(RaveLeaderboardsRequest request) {
		getController().getLeaderboardScores(request);
	}

	// GIFTS

	public void getGifts() {
		getController().getGifts();
	}

	public void getGiftRequests() {
		getController().getGiftRequests();
	}

	public void sendGiftById(String giftTypeId, List<String> userIds) {
		// The id and the key are mutually exclusive. By-id calls pass a null key, and by-key calls
		// pass a null id.
		getController().sendGift(giftTypeId, null, userIds);
	}

	public void sendGiftByKey(String giftTypeKey, List<String> userIds) {
		getController().sendGift(null, giftTypeKey, userIds);
	}

	public void requestGiftById(String giftTypeId, List<String> userIds) {
		// Follows the same id-or-key rule as the send methods, with a null key here.
		getController().requestGift(giftTypeId, null, userIds);
	}

	public void requestGiftByKey(String giftTypeKey, List<String> userIds) {
		getController().requestGift(null, giftTypeKey, userIds);
	}

	/**
	 * Sends the gift to the contacts' Facebook and Google ids. A contact with neither id is left
	 * out.
	 */
	public void sendGiftExternalByKey(String giftTypeKey, List<RaveContact> contacts) {
		// Both lists start empty, so if no contact has a matching id the controller receives two
		// empty lists rather than null.
		List<String> facebookIds = new ArrayList<String>();
		List<String> googleIds = new ArrayList<String>();
		for (RaveContact contact : contacts) {
			// A contact with both ids adds one to each list. For example, contacts A (Facebook f1,
			// Google g1), B (Google g2) and C (none) give facebookIds [f1] and googleIds [g1, g2].
			String facebookId = getExternalId(contact, "Facebook");
			if (facebookId != null) {
				facebookIds.add(facebookId);
			}
			String googleId = getExternalId(contact, "Google");
			if (googleId != null) {
				googleIds.add(googleId);
			}
		}
		getController().sendGiftToExternalContacts(giftTypeKey, facebookIds, googleIds);
	}

	/**
	 * External ids are keyed by plugin name, which contacts built by plugins hold in lower case.
	 */
	private static String getExternalId(RaveContact contact, String pluginKeyName) {
		// A contact whose map is null yields null, so it is skipped by the caller.
		Map<String, String> externalIds = contact.getExternalIds();
		if (externalIds != null) {
			for (Map.Entry<String, String> entry : externalIds.entrySet()) {
				// The comparison ignores case, so a "facebook" key matches "Facebook". Entries
				// with a null value are passed over, and the first match in the map's iteration
				// order wins.
				if (pluginKeyName.equalsIgnoreCase(entry.getKey()) && entry.getValue() != null) {
					return entry.getValue();
				}
			}
		}
		return null;
	}

	/**
	 * Attaches the gift type to a share request sent through a plugin, for count recipients.
	 */
	public void attachGiftTypeForExternalIdsWithKey(String giftTypeKey, String externalId, int count, String source) {
		getController().attachGiftTypeForExternalIdsWithKey(giftTypeKey, externalId, count, source);
	}

	// USERS

	/**
	 * @param uploadSourcePath path of the image file to upload
	 */
	public void postProfileImage(String uploadSourcePath) {
		getController().postProfileImage(uploadSourcePath);
	}

	public void getRandomUsersForApplication() {
		// Fills in the defaults: the app id comes from settings, then the next overload adds
		// excludeContacts false and a limit of 10.
		getRandomUsersForApplication(getApplicationId());
	}

	public void getRandomUsersForApplication(String appUuid) {
		getRandomUsersForApplication(appUuid, false, DEFAULT_RANDOM_USERS_LIMIT);
	}

	public void getRandomUsersForApplication(String appUuid, boolean excludeContacts, int limit) {
		// The other two overloads end here. Only this one lets the caller set excludeContacts and
		// the limit.
		getController().getRandomUsersForApplication(appUuid, excludeContacts, limit);
	}

	public void getIdentities() {
		// Forwards to fetchIdentities. The reply is only published and never cached.
		getController().fetchIdentities();
	}

	public void getIdentitiesForApplication() {
		getController().fetchIdentitiesForApplication();
	}

	/**
	 * Handles the replies of MeApiController. Lists the cache keeps are stored first, then the
	 * reply's data is published to the callback of the request.
	 */
	public class MyResponseProcessor implements IMeApiResponseProcessor {

		@Override
		public void Error(ErrorEntity error) {
			// Assumes the reply carries a nested error object, since getError() is dereferenced
			// without a check.
			RaveLog.i(TAG, "error:" + error);
			// Publishing an error changes nothing in the cache, so data stored by earlier replies
			// is kept.
			publishError(error.getError().getCode(), error.getError().getMessage());
		}

		@Override
		public void PutMe(PutMeResponseEntity responseEntity) {
			// The updated user is only published here; this class does not write it into the
			// cache.
			publishOperationResult(DEF_OP_ID, responseEntity.getData());
		}

		@Override
		public void GetAchievements(GetAchievementsResponseEntity responseEntity) {
			// A full list, so cached achievements missing from it are removed.
			cache.saveAchievements(responseEntity.getData(), true);
			publishOperationResult(DEF_OP_ID, responseEntity.getData());
		}

		@Override
		public void DeleteAchievement(BaseResponseEntity responseEntity) {
			// Deleting an achievement leaves the cached achievements as they are until the next
			// full GetAchievements reply.
			publishOperationResult(DEF_OP_ID, responseEntity.getData());
		}

		@Override
		public void GetLeaderboard(GetLeaderboardResponseEntity responseEntity) {
			// Stores a single leaderboard, in contrast with GetLeaderboards, which stores the
			// whole list.
			cache.saveLeaderboard(responseEntity.getData());
			publishOperationResult(DEF_OP_ID, responseEntity.getData());
		}

		@Override
		public void GetLeaderboards(GetLeaderboardsResponseEntity responseEntity) {
			cache.saveLeaderboards(responseEntity.getData());
			publishOperationResult(DEF_OP_ID, responseEntity.getData());
		}

		@Override
		public void GetLeaderboardScores(GetLeaderboardScoresResponseEntity responseEntity, Bundle state) {
			// The request's action names the leaderboard and the query the scores belong to.
			cache.saveLeaderboardView(responseEntity, state.getSerializable("ACTION_PARAM"));
			// The scores are cached before publishing, so a listener can read the leaderboard view
			// straight away.
			publishOperationResult(DEF_OP_ID, responseEntity.getData());
		}

		@Override
		public void PostFacebookToken(FacebookResponseEntity responseEntity) {
			publishOperationResult(DEF_OP_ID, responseEntity.getData());
		}

		@Override
		public void GetNextAchievement(GetNextAchievementResponseEntity responseEntity) {
			publishOperationResult(DEF_OP_ID, responseEntity.getData());
		}

		@Override
		public void GetActivities(GetActivitiesByQueryResponseEntity responseEntity) {
			publishOperationResult(DEF_OP_ID, responseEntity.getData());
		}

		@Override
		public void GetAchievementNextContacts(GetAchievementNextContactsResponseEntity responseEntity) {
			publishOperationResult(DEF_OP_ID, responseEntity.getData());
		}

		@Override
		public void GetFriendsForApplication(GetFriendsForApplicationResponseEntity responseEntity, Bundle state) {
			// The application is known only from the request's action.
			GetFriendsForApplication action = (GetFriendsForApplication) state.getSerializable("ACTION_PARAM");
			// The state must hold a GetFriendsForApplication action under "ACTION_PARAM". The cast
			// and the getAppUuid call both depend on it.
			cache.saveFriends(responseEntity.getData(), action.getAppUuid());
			publishOperationResult(DEF_OP_ID, responseEntity.getData());
		}

		@Override
		public void PostActivityBrags(BaseResponseEntity responseEntity) {
			publishOperationResult(DEF_OP_ID, responseEntity.getData());
		}

		@Override
		public void PostContacts(BaseResponseEntity responseEntity) {
			publishOperationResult(DEF_OP_ID, responseEntity.getData());
		}

		@Override
		public void GetContacts(GetContactsResponseEntity responseEntity) {
			cache.saveContacts(responseEntity.getData());
			// Only this reply fills the cached contacts. PostContacts and DeleteContact just
			// publish their result.
			publishOperationResult(DEF_OP_ID, responseEntity.getData());
		}

		@Override
		public void DeleteContact(BaseResponseEntity responseEntity) {
			publishOperationResult(DEF_OP_ID, responseEntity.getData());
		}

		@Override
		public void GetFacebookContacts(GetFacebookContactsResponseEntity responseEntity) {
			// This reply and PostMeFacebookContacts both write the same Facebook contact store.
			cache.saveFacebookContacts(responseEntity.getData());
			publishOperationResult(DEF_OP_ID, responseEntity.getData());
		}

		@Override
		public void GetMeGameRecommendations(GetMeGameRecommendationsResponseEntity responseEntity) {
			// The recommended games go to the cache's saveApps before they are published.
			cache.saveApps(responseEntity.getData());
			publishOperationResult(DEF_OP_ID, responseEntity.getData());
		}

		@Override
		public void GetGifts(GetGiftsResponseEntity responseEntity) {
			// Replaces the cached gifts with the server's list.
			cache.saveGifts(responseEntity.getData());
			publishOperationResult(DEF_OP_ID, responseEntity.getData());
		}

		@Override
		public void GetGiftsCount(GetGiftsCountResponseEntity responseEntity) {
			// Only the count is published. The cached gifts stay as the last GetGifts reply left
			// them.
			publishOperationResult(DEF_OP_ID, responseEntity.getData());
		}

		@Override
		public void SendGift(SendGiftResponseEntity responseEntity) {
			// Sending or requesting a gift does not update the cached gifts or gift requests.
			publishOperationResult(DEF_OP_ID, responseEntity.getData());
		}

		@Override
		public void SendGiftExternal(SendGiftExternalResponseEntity responseEntity) {
			publishOperationResult(DEF_OP_ID, responseEntity.getData());
		}

		@Override
		public void RequestGift(RequestGiftResponseEntity responseEntity) {
			publishOperationResult(DEF_OP_ID, responseEntity.getData());
		}

		@Override
		public void GetGiftRequests(GetGiftRequestsResponseEntity responseEntity) {
			// Cached like gifts are, so the pending requests can be read from the cache after
			// success.
			cache.saveGiftRequests(responseEntity.getData());
			publishOperationResult(DEF_OP_ID, responseEntity.getData());
		}

		@Override
		public void PostTwitterMessageWithMedia(BaseResponseEntity responseEntity) {
			publishOperationResult(DEF_OP_ID, responseEntity.getData());
		}

		@Override
		public void PostMeProfileImageUpload(PutMeResponseEntity responseEntity) {
			// The updated user is published; the listener stores it as the current user.
			publishOperationResult(DEF_OP_ID, responseEntity.getData());
		}

		@Override
		public void PostTwitterMessage(BaseResponseEntity responseEntity) {
			publishOperationResult(DEF_OP_ID, responseEntity.getData());
		}

		@Override
		public void PostMeFacebookContacts(PostMeFacebookContactsResponseEntity responseEntity) {
			cache.saveFacebookContacts(responseEntity.getData());
			publishOperationResult(DEF_OP_ID, responseEntity.getData());
		}

		@Override
		public void GetMeUsersByAppUuid(GetUsersByAppUuidResponseEntity responseEntity) {
			// Users fetched by app uuid, including random users, are published without being
			// cached.
			publishOperationResult(DEF_OP_ID, responseEntity.getData());
		}

		@Override
		public void PostGiftContent(BaseResponseEntity responseEntity) {
			publishOperationResult(DEF_OP_ID, responseEntity.getData());
		}

		@Override
		public void GetIdentities(GetIdentitiesResponseEntity responseEntity) {
			publishOperationResult(DEF_OP_ID, responseEntity.getData());
		}

		@Override
		public void GetApplicationIdentities(GetIdentitiesResponseEntity responseEntity) {
			// Uses the same response type as GetIdentities. Neither reply is cached.
			publishOperationResult(DEF_OP_ID, responseEntity.getData());
		}
	}
}
