/*
 * Builds network actions for the "me" path and hands each one to initAction from AbsApiController,
 * returning the int that call gives back. Each public method creates an action and fills it
 * through a request entity builder, action setters or a string query map, then calls initAction as
 * its last step. Query maps leave out values equal to -1 and empty strings, so only the parameters
 * a caller actually set are added. GetFeedsRequestBuilder collects feed options and turns them
 * into the query map for getFeedsByQuery. getScheduledActionId maps the source of a PostContacts
 * action to one of the three negative constant IDs.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import android.os.Handler;
import android.text.TextUtils;

import co.midalor.sdk.core.RaveLeaderboardsRequest;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.action.IActionController;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsPostField;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsSource;
import co.midalor.sdk.internal.net.action.v2.enums.FeedType;
import co.midalor.sdk.internal.net.action.v2.enums.OrderType;
import co.midalor.sdk.internal.net.action.v2.me.pojo.DeleteContactRequestEntity;
import co.midalor.sdk.internal.net.controllers.AbsApiController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * API controller for /me/
 */
public class MeApiController extends AbsApiController<IMeApiResponseProcessor> implements IMeApiController {
	/**
	 * URI path segment for this controller
	 */
	private static final String PATH_SEGMENT = "me";

	/**
	 * Values and consts
	 */
	private static final int NOT_SPECIFIED = -1;
	/**
	 * Fixed negative IDs that getScheduledActionId returns for PostContacts actions, chosen by
	 * source. They are distinct from NOT_SPECIFIED (-1), which means there is no scheduled ID.
	 */
	public static final int FACEBOOK_CONTACTS_UPDATE_ON_SCHEDULE_TASK_ID = -100;
	public static final int GOOGLE_CONTACTS_UPDATE_ON_SCHEDULE_TASK_ID = -101;
	public static final int PHONEBOOK_CONTACTS_UPDATE_ON_SCHEDULE_TASK_ID = -102;

	/**
	 * Construct
	 *
	 * @param handler
	 * @param actionController
	 */
	public MeApiController(Handler handler, IActionController actionController) {
		super(handler, actionController, PATH_SEGMENT);
	}

	@Override
	public int putMe(PutMe.PutMeRequestEntityBuilder requestBuilder) {
		// The caller's builder supplies the entity, and initEntity runs before initAction. Every
		// action-starting method here keeps that fill-then-init order.
		PutMe action = new PutMe();
		action.initEntity(requestBuilder);
		return initAction(action);
	}

	@Override
	public int getAchievements() {
		return initAction(new GetAchievements());
	}

	@Override
	public int deleteAchievement(String uuid) {
		// The uuid is set on the action itself rather than put in a query map or a request entity.
		DeleteAchievement action = new DeleteAchievement();
		action.setAchievementUuid(uuid);
		return initAction(action);
	}

	@Override
	public int getLeaderboards() {
		return initAction(new GetLeaderboards());
	}

	/**
	 * Adds value as a decimal string under mapKey. It skips a null map, a null or empty key, and
	 * the NOT_SPECIFIED sentinel. Example: page 2 gives "page" -> "2", while page -1 adds nothing,
	 * so a real value of -1 can never be sent.
	 */
	private void addIntValueToMapProcedure(Map<String, String> map, String mapKey, int value) {
		if(map != null && value != NOT_SPECIFIED && !TextUtils.isEmpty(mapKey)) {
			map.put(mapKey, Integer.toString(value));
		}
	}

	@Override
	public int getLeaderboard(String leaderboardKey) {
		GetLeaderboard action = new GetLeaderboard();
		action.setKey(leaderboardKey);
		return initAction(action);
	}

	private int getLeaderboardScoresInternal(RaveLeaderboardsRequest lbRequest) {

		// The key, the contacts-only flag and the version go on the action. Page, page_size,
		// user_uuid, score and adjacent go in the query map, each only when set.
		GetLeaderboardScores action = new GetLeaderboardScores();
		action.setLeaderboardKey(lbRequest.getKey());
		action.setContactsOnly(lbRequest.isContacts());
		action.setVersion(lbRequest.getVersion());

		final Map<String, String> map = new HashMap<>();

		// Example: page 3, page size -1 and score 1500 yield {"page":"3","score":"1500"}, with
		// page_size left out.
		addIntValueToMapProcedure(map, "page", lbRequest.getPage());
		addIntValueToMapProcedure(map, "page_size", lbRequest.getPageSize());

		// The user uuid is added only when non-empty, because TextUtils.isEmpty treats null and ""
		// alike.
		if(!TextUtils.isEmpty(lbRequest.getUuid())) {
			map.put("user_uuid", lbRequest.getUuid());
		}

		addIntValueToMapProcedure(map, "score", lbRequest.getScore());
		addIntValueToMapProcedure(map, "adjacent", lbRequest.getAdjacent());
		action.prepareAction(map);

		return initAction(action);
	}

	@Override
	public int getLeaderboardScores(RaveLeaderboardsRequest raveLeaderboardsRequest) {
		return getLeaderboardScoresInternal(raveLeaderboardsRequest);
	}

	@Override
	public int postFacebookToken(String token) {
		// The token goes into the action's own entity builder, which is then passed to initEntity
		// before the action is started.
		PostFacebookToken action = new PostFacebookToken();
		PostFacebookToken.PostFacebookTokenRequestEntityBuilder requestBuilder
				= new PostFacebookToken.PostFacebookTokenRequestEntityBuilder();
		requestBuilder.setFacebookToken(token);
		action.initEntity(requestBuilder);
		return initAction(action);
	}

	@Override
	public int getNextAchievement() {
		return initAction(new GetNextAchievement());
	}

	/**
	 * Collects optional feed query options. addTimeOffset and addOrder return this for chaining,
	 * but setAnchorUUID returns void and needs a separate call. Options that are never set keep
	 * their defaults and are left out of getQueryMap.
	 */
	public static class GetFeedsRequestBuilder {
		private static final int DEF_TIMEOFFSET = -1;
		private static final String TIME_OFFSET_QPARAM = "time_offset";
		private static final String ORDER_QPARAM = "order";
		private static final String ANCHOR_UUID_QPARAM = "anchorUUID";

		private int timeOffset = DEF_TIMEOFFSET;
		private OrderType order;
		private String anchorUUID;

		public GetFeedsRequestBuilder() {
		}

		int getTimeOffset() {
			return timeOffset;
		}

		public GetFeedsRequestBuilder addTimeOffset(int timeOffset) {
			this.timeOffset = timeOffset;
			return this;
		}

		OrderType getOrder() {
			return order;
		}

		public GetFeedsRequestBuilder addOrder(OrderType order) {
			this.order = order;
			return this;
		}

		String getAnchorUUID() {
			return anchorUUID;
		}

		public void setAnchorUUID(String anchorUUID) {
			this.anchorUUID = anchorUUID;
		}

		/**
		 * Builds a fresh map on each call. It adds anchorUUID when non-empty, time_offset when not
		 * -1, and order as the enum constant's name when non-null. Example: offset 3600 with no
		 * order or anchor gives {"time_offset":"3600"}, and a new builder gives an empty map.
		 */
		public Map<String, String> getQueryMap() {
			final Map<String, String> map = new HashMap<>();

			if(!TextUtils.isEmpty(anchorUUID)) {
				map.put(ANCHOR_UUID_QPARAM, anchorUUID);
			}

			if(timeOffset != DEF_TIMEOFFSET) {
				map.put(TIME_OFFSET_QPARAM, Integer.toString(timeOffset));
			}

			if(order != null) {
				map.put(ORDER_QPARAM, order.name());
			}

			return map;
		}
	}

	@Override
	public int getFeedsByQuery(FeedType type, GetFeedsRequestBuilder builder) {
		// The feed type goes on the action and the builder's options become query parameters.
		// builder must be non-null, since getQueryMap is called on it.
		GetActivities action = new GetActivities();
		action.setFeedType(type);
		action.prepareAction(builder.getQueryMap());
		return initAction(action);
	}

	@Override
	public int getAchievementNextContacts() {
		return initAction(new GetAchievementNextContacts());
	}

	@Override
	public int getFriendsListForApplication(String gameUuid) {
		GetFriendsForApplication action = new GetFriendsForApplication();
		action.setAppUuid(gameUuid);
		return initAction(action);
	}

	@Override
	public int postActivityBrags(final String brag, final List<String> recipients) {
		PostActivityBrags action = new PostActivityBrags();
		PostActivityBrags.PostActivityBragEntityBuilder requestBuilder
				= new PostActivityBrags.PostActivityBragEntityBuilder();
		requestBuilder.setMessageType(brag).setRecipientsList(recipients);
		action.initEntity(requestBuilder);
		return initAction(action);
	}

	/**
	 * Only CONTACTS, GG, FACEBOOK, GOOGLE and GPLUS are handled, so the source must be one of them.
	 * Any other value leaves action null when setSource is called, and a null source throws at the
	 * switch.
	 */
	@Override
	public int postContacts(String appUuid, ContactsSource source, ContactsPostField contactsField, List<String> values) {
		PostContacts action = null;
		IAction.RequestEntityBuilder<?> requestBuilder = null;
		switch (source) {
			case CONTACTS:
			case GG:
				action = new PostContacts<>();
				PostContacts.PostContactsRequestEntityBuilder cEntityBuilder =
						new PostContacts.PostContactsRequestEntityBuilder();
				requestBuilder = cEntityBuilder;
				// Only the list for the chosen field is set, and setSources is called only inside
				// a matching case. It writes the lowercased source name, so GG becomes "gg". A
				// null contactsField throws at this switch.
				switch (contactsField) {
					case EMAILS:
						cEntityBuilder.setSources(source).setEmails(values);
						break;
					case USERNAMES:
						cEntityBuilder.setSources(source).setUsers(values);
						break;
					case UUIDS:
						cEntityBuilder.setSources(source).setUUIDs(values);
						break;
				}
				break;
			case FACEBOOK:
				action = new PostContacts<>();
				PostContacts.PostFacebookContactsRequestEntityBuilder fEntityBuilder =
						new PostContacts.PostFacebookContactsRequestEntityBuilder();
				// Facebook takes its token from the source's extra data; values, contactsField and
				// appUuid are not used in this branch.
				fEntityBuilder.setFacebookToken(source.getExtraData());
				requestBuilder = fEntityBuilder;
				break;
			case GOOGLE:
			case GPLUS:
				action = new PostContacts<>();
				PostContacts.PostGoogleContactsRequestEntityBuilder gEntityBuilder =
						new PostContacts.PostGoogleContactsRequestEntityBuilder();
				// Google and Google+ also take their token from source.getExtraData(), and they are
				// the only sources that send appUuid.
				gEntityBuilder.setToken(source.getExtraData());
				gEntityBuilder.setAppUUID(appUuid);
				requestBuilder = gEntityBuilder;
				break;
		}

		// The source is stored on the action because PostContacts builds its path from it and
		// getScheduledActionId reads it back later.
		action.setSource(source);
		action.initEntity(requestBuilder);

		return initAction(action);
	}

	@Override
	public int getContacts(String thirdParty) {
		GetContacts action = new GetContacts();
		// Without a third party, no query map is prepared at all. An empty string is not filtered
		// and is still sent as given.
		if(thirdParty != null) {
			Map<String, String> subMap = new HashMap<>(2);
			subMap.put("with_third_party", thirdParty);
			action.prepareAction(subMap);
		}

		return initAction(action);
	}

	@Override
	public int getContacts(String thirdParty, int limit, int offset) {
		GetContacts action = new GetContacts();
		final Map<String, String> subMap = new HashMap<>(2);
		if(thirdParty != null) {
			subMap.put("with_third_party", thirdParty);
		}

		// Offset and limit are always sent, unlike in the one-argument overload. Example: limit 20
		// and offset 40 give "offset"="40" and "limit"="20".
		subMap.put("offset", Integer.toString(offset));
		subMap.put("limit", Integer.toString(limit));
		action.prepareAction(subMap);
		return initAction(action);
	}

	@Override
	public int getFacebookContacts() {
		GetFacebookContacts action = new GetFacebookContacts();
		return initAction(action);
	}

	@Override
	public int getMeGameRecommendations(String appUuid, int limit, int offset) {
		GetMeGameRecommendations action = new GetMeGameRecommendations();
		Map<String, String> map = new HashMap<>(2);
		map.put("offset", Integer.toString(offset));
		map.put("limit", Integer.toString(limit));
		// appUuid is put as given. HashMap accepts a null value, so a null uuid is not filtered
		// out here.
		map.put("app_uuid", appUuid);
		action.prepareAction(map);
		return initAction(action);
	}

	@Override
	public int getGifts() {
		GetGifts action = new GetGifts();
		return initAction(action);
	}

	@Override
	public int getGiftsCount() {
		GetGiftsCount action = new GetGiftsCount();
		return initAction(action);
	}

	@Override
	public int sendGift(String uuidGame, String giftKey, List<String> uuidsTo) {
		return initAction(new SendGift(uuidGame, giftKey, uuidsTo));
	}

	@Override
	public int requestGift(String uuidGame, String giftKey, List<String> uuidsTo) {
		return initAction(new RequestGift(uuidGame, giftKey, uuidsTo));
	}

	@Override
	public int getGiftRequests() {
		return initAction(new GetGiftRequests());
	}

	@Override
	public int postProfileImage(String imageUrl) {
		PostMeProfileImageUpload action = new PostMeProfileImageUpload();
		action.setImageUrl(imageUrl);
		return initAction(action);
	}

	@Override
	public int postFacebookContacts(String value) {
		// Reuses PostFacebookToken's builder to form the token body for a different action type.
		PostMeFacebookContacts action = new PostMeFacebookContacts();
		PostFacebookToken.PostFacebookTokenRequestEntityBuilder requestBuilder
				= new PostFacebookToken.PostFacebookTokenRequestEntityBuilder();
		requestBuilder.setFacebookToken(value);
		action.initEntity(requestBuilder);
		return initAction(action);
	}

	@Override
	public int postTwitterMessageWithMedia(String tokenKey, String tokenSecret, String message, String resourceUrl) {
		PostTwitterMessageWithMedia action = new PostTwitterMessageWithMedia();
		PostTwitterMessageWithMedia.PostTwitterMessageWithMediaEntityBuilder requestBuilder
				= new PostTwitterMessageWithMedia.PostTwitterMessageWithMediaEntityBuilder();
		requestBuilder.setTwitterMessage(message).setTokenKey(tokenKey).setTokenSecret(tokenSecret);
		// The resource URL is set on the action, not in the entity built from requestBuilder.
		action.setImageUrl(resourceUrl);
		action.initEntity(requestBuilder);
		return initAction(action);
	}

	@Override
	public int postTwitterMessage(String tokenKey, String tokenSecret, String message) {
		PostTwitterMessage action = new PostTwitterMessage();
		PostTwitterMessage.PostTwitterMessageEntityBuilder requestBuilder
                = new PostTwitterMessage.PostTwitterMessageEntityBuilder();
		requestBuilder.setTwitterMessage(message).setTokenKey(tokenKey).setTokenSecret(tokenSecret);
		action.initEntity(requestBuilder);
		return initAction(action);
	}

	@Override
	public int getScheduledActionId(IAction<?> networkAction) {
		// Starts at NOT_SPECIFIED, which is returned for any action that isn't a PostContacts and
		// for sources other than FACEBOOK, GOOGLE and CONTACTS, such as GG or GPLUS. Example: a
		// Facebook PostContacts gives -100. A PostContacts with no source set throws at the
		// switch.
		int result = NOT_SPECIFIED;
		if(networkAction instanceof PostContacts) {
			PostContacts action = (PostContacts) networkAction;
			switch (action.getSource()) {
				case FACEBOOK:
					result = FACEBOOK_CONTACTS_UPDATE_ON_SCHEDULE_TASK_ID;
					break;
				case GOOGLE:
					result = GOOGLE_CONTACTS_UPDATE_ON_SCHEDULE_TASK_ID;
					break;
				case CONTACTS:
					result = PHONEBOOK_CONTACTS_UPDATE_ON_SCHEDULE_TASK_ID;
					break;
			}
		}
		return result;
	}

	@Override
	public int getRandomUsersForApplication(String gameKey, boolean contacted, int countUsers) {
		GetMeUsersByAppUuid action = new GetMeUsersByAppUuid();
		action.setAppUuid(gameKey);
		action.setExcludeContacts(contacted);
		action.setLimit(countUsers);
		return initAction(action);
	}

	@Override
	public int deleteContact(String userUuid) {
		// Wraps the uuid in a User inside the request entity. The anonymous builder returns this
		// one prebuilt entity each time initRequestEntityBuilder is called instead of creating a
		// new one.
		final DeleteContactRequestEntity entity = new DeleteContactRequestEntity();
		final User user = new User();
		user.setUuid(userUuid);
		entity.setUser(user);
        DeleteContact action = new DeleteContact();
		action.initEntity(new IAction.RequestEntityBuilder<DeleteContactRequestEntity>() {
			@Override
			public DeleteContactRequestEntity initRequestEntityBuilder() {
				return entity;
			}
		});
		return initAction(action);
	}

	@Override
	public int sendGiftToExternalContacts(String gameKey, List<String> idsFb, List<String> idsGg) {
		return initAction(new SendGiftExternal(gameKey, idsFb, idsGg));
	}

    @Override
	public int attachGiftTypeForExternalIdsWithKey(String giftTypeKey, String externalId, int count, String source) {
        // PostGiftContent takes the arguments in a different order from this method: source,
        // count, externalId, then giftTypeKey.
        return initAction(new PostGiftContent(source, count, externalId, giftTypeKey));
    }

	@Override
	public int fetchIdentities() {
		// The two identity fetches differ only in the boolean passed to GetIdentities.
		return initAction(new GetIdentities(false));
	}

	@Override
	public int fetchIdentitiesForApplication() {
		return initAction(new GetIdentities(true));
	}

}
