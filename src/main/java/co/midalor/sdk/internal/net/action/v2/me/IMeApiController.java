/*
 * Declares the requests available for the current user, covering profile updates, leaderboards,
 * achievements, feeds, contacts, gifts, social posting and identities. Every method returns an
 * int, and the request data arrives as builders, lists or plain values.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.core.RaveLeaderboardsRequest;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsPostField;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsSource;
import co.midalor.sdk.internal.net.action.v2.enums.FeedType;

import java.util.List;

public interface IMeApiController {
	/**
	 * The profile update takes a PutMe builder instead of separate fields, so the builder's state
	 * decides what is sent.
	 */
	int putMe(PutMe.PutMeRequestEntityBuilder builder);
	
	int getLeaderboards();
	int getLeaderboard(String uuid);
	int getLeaderboardScores(RaveLeaderboardsRequest leaderboardsRequest);
	
	int getAchievements();
	int deleteAchievement(String uuid);
	int getNextAchievement();
	int getAchievementNextContacts();

	/**
	 * Feed queries pair a FeedType with a builder nested in MeApiController rather than taking
	 * plain parameters.
	 */
	int getFeedsByQuery(FeedType feedType, MeApiController.GetFeedsRequestBuilder builder);
	int getFriendsListForApplication(String applicationUuid);
	int postFacebookToken(String token);
	int postActivityBrags(String message, List<String> facebookExternalIds);
	
	int postContacts(String resource, ContactsSource source, ContactsPostField field, List<String> identities);
	/**
	 * Two getContacts overloads exist: one takes an explicit page and pageSize, and the other
	 * takes only the uuid.
	 */
	int getContacts(String uuid, int page, int pageSize);
	int getContacts(String uuid);
	int deleteContact(String uuid);

	int getFacebookContacts();
	
	int getMeGameRecommendations(String gameId, int page, int pageSize);
	
	int getGifts();
	int getGiftsCount();
	int sendGift(String gameId, String giftId, List<String> recipientUuids);
	int sendGiftToExternalContacts(String gameId, List<String> uuids, List<String> externalContactList);
	int requestGift(String gameId, String comment, List<String> recipientsIds);
	int getGiftRequests();
	int postProfileImage(String url);
	int postFacebookContacts(String facebookToken);
	
	/**
	 * Both Twitter posts take a request URL, token or auth header already prepared by the caller
	 * as strings.
	 */
	int postTwitterMessageWithMedia(String message, String url, String requestUrl, String token);
	int postTwitterMessage(String message, String url, String authHeader);
	int getRandomUsersForApplication(String excludedUserUuid, boolean contactsOnly, int count);
	int attachGiftTypeForExternalIdsWithKey(String giftId, String giftType, int type, String appUuid);

	int fetchIdentities();
	int fetchIdentitiesForApplication();
}
