/*
 * Declares the callbacks that receive parsed responses for the current-user requests, with one
 * method per response kind and each taking a typed response entity. Because it extends
 * IBaseResponseProcessor, implementers must also provide whatever that interface declares. Methods
 * are named in upper camel case after the request they answer, which breaks usual Java method
 * style. Most callbacks take only the entity, and two of them also receive a Bundle.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import android.os.Bundle;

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
import co.midalor.sdk.internal.net.action.v2.pojo.IBaseResponseProcessor;

public interface IMeApiResponseProcessor extends IBaseResponseProcessor {
	/**
	 * PutMe and PostMeProfileImageUpload both receive a PutMeResponseEntity, so a profile image
	 * upload yields the same entity shape as a profile update.
	 */
	void PutMe(PutMeResponseEntity responseEntity);
	
	void GetAchievements(GetAchievementsResponseEntity responseEntity);
	/**
	 * Deletes, brags, contact posts, Twitter posts and gift content calls carry no specific
	 * payload and receive the shared BaseResponseEntity.
	 */
	void DeleteAchievement(BaseResponseEntity responseEntity);
	
	void GetLeaderboard(GetLeaderboardResponseEntity responseEntity);
	void GetLeaderboards(GetLeaderboardsResponseEntity responseEntity);
	/**
	 * Only this callback and GetFriendsForApplication take a Bundle named state besides the
	 * entity. Implementations of these two must accept that extra argument.
	 */
	void GetLeaderboardScores(GetLeaderboardScoresResponseEntity responseEntity, Bundle state);
	
	void PostFacebookToken(FacebookResponseEntity responseEntity);
	void GetNextAchievement(GetNextAchievementResponseEntity responseEntity);
	/**
	 * Feed results arrive here under the name GetActivities with a
	 * GetActivitiesByQueryResponseEntity, not under a name matching getFeedsByQuery.
	 */
	void GetActivities(GetActivitiesByQueryResponseEntity responseEntity);
	void GetAchievementNextContacts(GetAchievementNextContactsResponseEntity responseEntity);

	void GetFriendsForApplication(GetFriendsForApplicationResponseEntity responseEntity, Bundle state);
	void PostActivityBrags(BaseResponseEntity responseEntity);
	void PostContacts(BaseResponseEntity responseEntity);
	void GetContacts(GetContactsResponseEntity responseEntity);
	void DeleteContact(BaseResponseEntity responseEntity);
	void GetFacebookContacts(GetFacebookContactsResponseEntity responseEntity);
	
	void GetMeGameRecommendations(GetMeGameRecommendationsResponseEntity responseEntity);

	void GetGifts(GetGiftsResponseEntity responseEntity);
	void GetGiftsCount(GetGiftsCountResponseEntity responseEntity);
	void SendGift(SendGiftResponseEntity responseEntity);
	/**
	 * Gifts sent to users and gifts sent to external contacts use separate callbacks and entity
	 * types, so each outcome is handled apart.
	 */
	void SendGiftExternal(SendGiftExternalResponseEntity responseEntity);
	void RequestGift(RequestGiftResponseEntity responseEntity);
	void GetGiftRequests(GetGiftRequestsResponseEntity responseEntity);
	
	void PostTwitterMessageWithMedia(BaseResponseEntity responseEntity);
	void PostMeProfileImageUpload(PutMeResponseEntity responseEntity);
	void PostTwitterMessage(BaseResponseEntity responseEntity);
	void PostMeFacebookContacts(PostMeFacebookContactsResponseEntity responseEntity);
	
	void GetMeUsersByAppUuid(GetUsersByAppUuidResponseEntity responseEntity);
	void PostGiftContent(BaseResponseEntity responseEntity);

	/**
	 * GetIdentities and GetApplicationIdentities share GetIdentitiesResponseEntity. Only the
	 * callback that is invoked, not the entity type, tells the two results apart.
	 */
	void GetIdentities(GetIdentitiesResponseEntity responseEntity);
	void GetApplicationIdentities(GetIdentitiesResponseEntity responseEntity);
}
