/*
 * Maps the SDK's model classes to the server's JSON field names and formats through Jackson 1.x
 * mix-ins, so the model classes carry no JSON annotations themselves. The single instance builds a
 * set of (target class, mix-in) pairs once. configure copies each pair into a mapper's
 * serialization and deserialization configs and stops that mapper failing on unknown fields. Each
 * mix-in is an abstract subclass of its target that also implements BaseMixIn, so @Override checks
 * its accessor signatures against the target. Small custom serializers handle RFC 3339 dates
 * through android.text.format.Time and JSON arrays kept as strings.
 */
package co.midalor.sdk.internal.net.servers.rave;

import android.text.format.Time;
import android.util.Pair;

import co.midalor.sdk.internal.dao.Achievement;
import co.midalor.sdk.internal.dao.Activity;
import co.midalor.sdk.internal.dao.Device;
import co.midalor.sdk.internal.dao.Gift;
import co.midalor.sdk.internal.dao.GiftRequest;
import co.midalor.sdk.internal.dao.GiftType;
import co.midalor.sdk.internal.dao.Group;
import co.midalor.sdk.internal.dao.GroupApplication;
import co.midalor.sdk.internal.dao.GroupInvite;
import co.midalor.sdk.internal.dao.GroupMember;
import co.midalor.sdk.internal.dao.Leaderboard;
import co.midalor.sdk.internal.dao.Resources;
import co.midalor.sdk.internal.dao.Score;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.dao.UserApplication;
import co.midalor.sdk.internal.net.action.v2.me.pojo.ContainerForGetActivitiesByQueryResponseEntity;
import co.midalor.sdk.internal.net.proxy.ApplicationProxy;
import co.midalor.util.logger.RaveLog;

import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializerProvider;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.json.JSONArray;

public class RaveJsonMixInRegistry {

   /**
    * base MixIn shared by all registered mix-ins<br/>
    * the accessors below are excluded from JSON mapping
    */
   @JsonIgnoreProperties(ignoreUnknown = true)
   private interface BaseMixIn {
      /**
       * The id, sync status and server id accessors are kept out of JSON in both directions. The
       * type bound on mRegistry makes every registered mix-in implement this interface.
       */
      @JsonIgnore
      public abstract Long getId();

      @JsonIgnore
      public abstract Integer getSyncStatus();

      @JsonIgnore
      public abstract void setServerId(Long serverId);

      @JsonIgnore
      public abstract Long getServerId();

   };

   /**
    * Parses a date string in RFC 3339 form, either date-only or full date-time, and returns it as
    * a Date in milliseconds. The one Time instance is overwritten on each call.
    */
   private static final class GGDateTimeDeserialization extends JsonDeserializer<Date> {
      private Time mTime;

      public GGDateTimeDeserialization() {
         mTime = new Time();
      }

      @Override
      public Date deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
         String str = jp.getText();
         // "1900-01-01" stands for an unset date
         if (str != null && str.equals("1900-01-01")) {
            return null;
         } else {
            // Any other text goes to Time.parse3339, which throws for text that is not RFC 3339;
            // that exception propagates out of the mapper's read.
            mTime.parse3339(jp.getText());
            return new Date(mTime.toMillis(false));
         }
      }
   }

   /**
    * Writes only the date part: format3339(true) produces the all-day form YYYY-MM-DD in the
    * Time's zone and drops the time of day. UserMixIn uses it for birthdate.
    */
   private static final class GGDateSerializer extends JsonSerializer<Date> {
      private Time mTime;

      GGDateSerializer() {
         mTime = new Time();
      }


      @Override
      public void serialize(Date value, JsonGenerator gen, SerializerProvider provider) throws IOException {
         mTime.set(value.getTime());
         gen.writeString(mTime.format3339(true));
      }
   }//class GGDateSerializer

   /**
    * Writes the full RFC 3339 date-time with time and zone designator, a form that
    * GGDateTimeDeserialization reads back.
    */
   private static final class GGDateTimeSerializer extends JsonSerializer<Date> {
      private Time mTime;

      GGDateTimeSerializer() {
         mTime = new Time();
      }

      @Override
      public void serialize(Date value, JsonGenerator gen, SerializerProvider provider) throws IOException {
         mTime.set(value.getTime());
         gen.writeString(mTime.format3339(false));
      }
   }//class GGDateTimeSerializer

   /**
    * Turns whatever JSON value sits at the current token into a String. Scalars become their text
    * and JSON null stays null. An array is gathered element by element into a JSONArray and
    * rendered as JSON text. A token not listed, such as START_OBJECT, yields the empty string.
    */
   private static final class DataToStringDeserializer extends JsonDeserializer<String> {
      @Override
      public String deserialize(JsonParser jp, DeserializationContext arg1) throws IOException {
         String ret = "";
         JsonToken curr = jp.getCurrentToken();
         switch (curr) {
         case START_ARRAY:
            JSONArray array = new JSONArray();
            while (true) {
               // Each element is taken through getText, so [1, "a"] ends up as the string
               // ["1","a"]: numbers inside an array become JSON strings.
               curr = jp.nextToken();
               if (curr == JsonToken.END_ARRAY) {
                  break;
               }
               array.put(jp.getText());
            }
            ret = array.toString();
            break;
         case VALUE_STRING:
            ret = jp.getText();
            break;
         case VALUE_NUMBER_INT:
            // Integers are read as long, so values beyond int range keep all their digits.
            ret = Long.toString(jp.getLongValue());
            break;
         case VALUE_NUMBER_FLOAT:
            ret = Double.toString(jp.getDoubleValue());
            break;
         case VALUE_NULL:
            ret = null;
            break;
         case VALUE_TRUE:
            ret = Boolean.toString(jp.getBooleanValue());
            break;
         case VALUE_FALSE:
            ret = Boolean.toString(jp.getBooleanValue());
            break;
         }
         return ret;
      }
   }

   /**
    * Writes the stored string unescaped. A value built by DataToStringDeserializer therefore goes
    * out as a real JSON array rather than a quoted string, so the string must already be valid
    * JSON.
    */
   private static final class JSONArraySerializer extends JsonSerializer<String> {
      @Override
      public void serialize(String formattedArray, JsonGenerator gen, SerializerProvider provider) throws IOException {
         gen.writeRawValue(formattedArray);
      }
   }

   private static final String TAG = "JsonMixInRegistry";

   /**
    * Holds pairs of a target class and its mix-in. HashSet iteration has no fixed order, which
    * does not matter because each target has exactly one mix-in.
    */
   private Set<Pair<Class<?>, Class<? extends BaseMixIn>>> mRegistry;

   private RaveJsonMixInRegistry() {
      mRegistry = new HashSet<Pair<Class<?>, Class<? extends BaseMixIn>>>();
      initRegistry();
   }

   public static RaveJsonMixInRegistry instance() {
      return instance;
   }

   /**
    * Created eagerly when the class loads. The constructor fills mRegistry first, so instance()
    * never hands out an empty registry.
    */
   private static RaveJsonMixInRegistry instance = new RaveJsonMixInRegistry();

   /**
    * Call this before the mapper first handles any registered type, because Jackson caches a
    * serializer and deserializer per type once it has built them.
    */
   public void configure(ObjectMapper mapper) {
      for (Pair<Class<?>, Class<? extends BaseMixIn>> pair : mRegistry) {
         // Each mix-in is added to both configs, so the same key names apply when writing requests
         // and when reading responses.
         mapper.getSerializationConfig().addMixInAnnotations(pair.first, pair.second);
         mapper.getDeserializationConfig().addMixInAnnotations(pair.first, pair.second);
      }
   
      // This applies to every type on this mapper, not only the registered ones.
      mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
   }

   /**
    * One entry per model class. A class not listed here is mapped only by its own accessor names
    * and annotations. Applications are registered through ApplicationProxy.
    */
   private void initRegistry() {
      mRegistry.add(new Pair<Class<?>, Class<? extends BaseMixIn>>(User.class, UserMixIn.class));
      mRegistry.add(new Pair<Class<?>, Class<? extends BaseMixIn>>(Gift.class, GiftMixIn.class));
      mRegistry.add(new Pair<Class<?>, Class<? extends BaseMixIn>>(GiftRequest.class, GiftRequestMixIn.class));
      mRegistry.add(new Pair<Class<?>, Class<? extends BaseMixIn>>(Device.class, DeviceMixIn.class));
      mRegistry.add(new Pair<Class<?>, Class<? extends BaseMixIn>>(Achievement.class, AchievementMixIn.class));
      mRegistry.add(new Pair<Class<?>, Class<? extends BaseMixIn>>(Leaderboard.class, LeaderboardMixIn.class));
      mRegistry.add(new Pair<Class<?>, Class<? extends BaseMixIn>>(Group.class, GroupMixIn.class));
      mRegistry.add(new Pair<Class<?>, Class<? extends BaseMixIn>>(GroupMember.class, GroupMemberMixIn.class));
      mRegistry.add(new Pair<Class<?>, Class<? extends BaseMixIn>>(GroupInvite.class, GroupInviteMixIn.class));
      mRegistry.add(new Pair<Class<?>, Class<? extends BaseMixIn>>(GroupApplication.class, GroupApplicationMixIn.class));
      mRegistry.add(new Pair<Class<?>, Class<? extends BaseMixIn>>(Score.class, ScoreMixIn.class));
      mRegistry.add(new Pair<Class<?>, Class<? extends BaseMixIn>>(ApplicationProxy.class, ApplicationMixIn.class));
      mRegistry.add(new Pair<Class<?>, Class<? extends BaseMixIn>>(Resources.class, ResourcesMixIn.class));
      mRegistry.add(new Pair<Class<?>, Class<? extends BaseMixIn>>(GiftType.class, GiftTypeMixIn.class));
      mRegistry.add(new Pair<Class<?>, Class<? extends BaseMixIn>>(ContainerForGetActivitiesByQueryResponseEntity.class, ContainerForGetActivitiesByQueryResponseEntityMixIn.class));
   }

   /**
    * Reads and writes current_time on the activities query container as a full date-time. Null
    * fields are left out when writing.
    */
   @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
   private static abstract class ContainerForGetActivitiesByQueryResponseEntityMixIn extends ContainerForGetActivitiesByQueryResponseEntity implements BaseMixIn {
      @Override
      @JsonProperty("current_time")
      @JsonDeserialize(using = GGDateTimeDeserialization.class)
      public abstract Date getCurrentTime();

      @Override
      @JsonProperty("current_time")
      @JsonSerialize(using = GGDateTimeSerializer.class)
      public abstract void setCurrentTime(Date currentTime);
   }

   /**
    * Maps created_at as a full date-time and can_request and can_gift as Boolean flags for gift
    * types. Null fields are left out when writing.
    */
   @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
   private static abstract class GiftTypeMixIn extends GiftType implements BaseMixIn {
      @Override
      @JsonProperty("created_at")
      @JsonSerialize(using = GGDateTimeSerializer.class)
      public abstract void setCreateAt(Date date);
      @Override
      @JsonProperty("created_at")
      @JsonDeserialize(using = GGDateTimeDeserialization.class)
      public abstract Date getCreateAt();
      @Override
      @JsonProperty("can_request")
      public abstract void setCanRequest(Boolean bVal);
      @Override
      @JsonProperty("can_request")
      public abstract Boolean getCanRequest();
      @Override
      @JsonProperty("can_gift")
      public abstract void setCanGift(Boolean bVal);
      @Override
      @JsonProperty("can_gift")
      public abstract Boolean getCanGift();
   }

   /**
    * user object setter and getter<br/>
    * fields named "is_XXX" are Boolean
    */
   @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
   @JsonIgnoreProperties(ignoreUnknown=true)
   private static abstract class UserMixIn extends User implements BaseMixIn {
      /**
       * Each getter and setter pair names the same snake_case key so that reading and writing
       * agree; for example, fbUid travels as fb_uid.
       */
      @Override
      @JsonProperty("fb_uid")
      public abstract void setFbUid(String string);

      @Override
      @JsonProperty("tw_uid")
      public abstract void setTwUid(String string);

      @Override
      @JsonProperty("google_uid")
      public abstract void setGoogleUid(String string);

      @Override
      @JsonProperty("third_party_id")
      public abstract void setThirdPartyId(String string);

      @Override
      @JsonProperty("username_state")
      public abstract void setUsernameState(String string);

      @Override
      @JsonProperty("fb_uid")
      public abstract String getFbUid();

      @Override
      @JsonProperty("tw_uid")
      public abstract String getTwUid();

      @Override
      @JsonProperty("google_uid")
      public abstract String getGoogleUid();

      @Override
      @JsonProperty("third_party_id")
      public abstract String getThirdPartyId();

      @Override
      @JsonProperty("username_state")
      public abstract String getUsernameState();

      /* Boolean types */
      @Override
      @JsonProperty("is_confirmed")
      public abstract Boolean getIsConfirmed();
      @Override
      @JsonProperty("is_confirmed")
      public abstract void setIsConfirmed(Boolean bool);           
      /**
       * Only the setter is mapped, so has_otp sets the two-factor flag when a user is read.
       * Writing follows User's own getter.
       */
      @Override
      @JsonProperty("has_otp")
      public abstract void setTwoFactorEnabled(Boolean bool);

      /* Date types */
      @Override
      @JsonProperty("created_at")
      @JsonSerialize(using = GGDateTimeSerializer.class)
      public abstract void setCreateAt(Date date);
      @Override
      @JsonProperty("created_at")
      @JsonDeserialize(using = GGDateTimeDeserialization.class)
      public abstract Date getCreateAt();

      @Override
      @JsonProperty("updated_at")
      @JsonSerialize(using = GGDateTimeSerializer.class)
      public abstract void setUpdateAt(Date date);
      @Override
      @JsonProperty("updated_at")
      @JsonDeserialize(using = GGDateTimeDeserialization.class)
      public abstract Date getUpdateAt();




      @Override
      @JsonProperty("source_game_id")
      public abstract String getSourceGameId();

      @Override
      @JsonProperty("source_game_id")
      public abstract void setSourceGameId(String string);

      @Override
      @JsonProperty("source_publisher_id")
      public abstract String getSourcePublisherId();

      @Override
      @JsonProperty("source_publisher_id")
      public abstract void setSourcePublisherId(String string);

      @Override
      @JsonProperty("profile_image_url")
      public abstract String getPImageUrl();

      @Override
      @JsonProperty("profile_image_url")
      public abstract void setPImageUrl(String string);

      @Override
      @JsonProperty("profile_image_source")
      public abstract String getPImageSource();

      @Override
      @JsonProperty("profile_image_source")
      public abstract void setPImageSource(String string);
      
      /**
       * Only the getter is mapped, so the flag is written as has_password. Reading follows User's
       * own setter name.
       */
      @Override
      @JsonProperty("has_password")
      public abstract Boolean getIsHasPassword();

      @Override
      @JsonProperty("display_name")
      public abstract void setDisplayName(String string);

      @Override
      @JsonProperty("display_name")
      public abstract String getDisplayName();

      /**
       * Birthdate is read with the full parser but written date-only by GGDateSerializer, so a
       * round trip keeps the day and loses any time of day.
       */
      @Override
      @JsonDeserialize(using = GGDateTimeDeserialization.class)
      public abstract void setBirthdate(Date date);

      @Override
      @JsonSerialize(using = GGDateSerializer.class)
      public abstract Date getBirthdate();

      /**
       * These related lists are excluded, so a user is sent and received without its achievements,
       * activities and applications.
       */
      @Override
      @JsonIgnore
      public abstract List<Achievement> getAchievementList();

      @Override
      @JsonIgnore
      public abstract List<Activity> getActivityList();

      @Override
      @JsonIgnore
      public abstract List<UserApplication> getUserApplications();

   }//class UserMixIn

   /**
    * Maps gift_key onto the type key and handles created_at and time_sent as full date-times. This
    * mix-in sets no NON_NULL inclusion, so it does not drop null fields when writing.
    */
   private static abstract class GiftMixIn extends Gift implements BaseMixIn {
      @Override
      @JsonProperty("gift_key")
      public abstract String getTypeKey();

      @Override
      @JsonProperty("gift_key")
      public abstract void setTypeKey(String key);

      @Override
      @JsonProperty("created_at")
      @JsonSerialize(using = GGDateTimeSerializer.class)
      public abstract void setCreateAt(Date date);
      @Override
      @JsonProperty("created_at")
      @JsonDeserialize(using = GGDateTimeDeserialization.class)
      public abstract Date getCreateAt();

      @Override
      @JsonProperty("time_sent")
      @JsonSerialize(using = GGDateTimeSerializer.class)
      public abstract void setTimeSent(Date date);

      @Override
      @JsonProperty("time_sent")
      @JsonDeserialize(using = GGDateTimeDeserialization.class)
      public abstract Date getTimeSent();
   }

   /**
    * Gift requests use the same key and date mapping as GiftMixIn.
    */
   private static abstract class GiftRequestMixIn extends GiftRequest implements BaseMixIn {
      @Override
      @JsonProperty("gift_key")
      public abstract String getTypeKey();

      @Override
      @JsonProperty("gift_key")
      public abstract void setTypeKey(String key);

      @Override
      @JsonProperty("created_at")
      @JsonSerialize(using = GGDateTimeSerializer.class)
      public abstract void setCreateAt(Date date);
      @Override
      @JsonProperty("created_at")
      @JsonDeserialize(using = GGDateTimeDeserialization.class)
      public abstract Date getCreateAt();

      @Override
      @JsonProperty("time_sent")
      @JsonSerialize(using = GGDateTimeSerializer.class)
      public abstract void setTimeSent(Date date);

      @Override
      @JsonProperty("time_sent")
      @JsonDeserialize(using = GGDateTimeDeserialization.class)
      public abstract Date getTimeSent();
   }

   /**
    * The device's verifier and salt travel as srp_verifier and srp_salt. They are omitted when
    * null, so a device without them is sent without those keys.
    */
   @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
   private static abstract class DeviceMixIn extends Device implements BaseMixIn {
      @Override
      @JsonProperty("srp_verifier")
      public abstract void setVerifier(String verifier);

      @Override
      @JsonProperty("srp_verifier")
      public abstract String getVerifier();

      @Override
      @JsonProperty("srp_salt")
      public abstract void setSalt(String salt);

      @Override
      @JsonProperty("srp_salt")
      public abstract String getSalt();

   }

   @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
   @JsonIgnoreProperties(ignoreUnknown = true)
   private static abstract class ResourcesMixIn extends Resources implements BaseMixIn {
      @Override
      @JsonProperty("promo_image")
      public abstract void setPromoImageUrl(String string);

      @Override
      @JsonProperty("promo_image")
      public abstract String getPromoImageUrl();

      /**
       * The server's sample_images array is held as one string of JSON text and written back by
       * JSONArraySerializer as a raw array. For example, ["a.png","b.png"] is stored as that text
       * and sent unchanged.
       */
      @Override
      @JsonProperty("sample_images")
      @JsonDeserialize(using=DataToStringDeserializer.class)
      public abstract void setSmapleImageUrls(String string);

      @Override
      @JsonProperty("sample_images")
      @JsonSerialize(using=JSONArraySerializer.class)
      public abstract String getSmapleImageUrls();
   }

   /**
    * Maps the application proxy's image_url, twitter_secret and facebook_object_id keys. The
    * nested resources object is read as Resources, which goes through ResourcesMixIn because
    * Resources is registered too.
    */
   @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
   @JsonIgnoreProperties(ignoreUnknown=true)
   private static abstract class ApplicationMixIn extends ApplicationProxy implements BaseMixIn {

      @Override
      @JsonProperty("resources")
      public void setResources(Resources res) {
         RaveLog.i(TAG, "setResources:" + res);
         setResources(res);
      }

      @Override
      @JsonProperty("resources")
      public Resources getResources() {
         RaveLog.i(TAG, "getResources");
         return getResources();
      }

      @Override
      @JsonProperty("image_url")
      public abstract void setImageUrl(String url);

      @Override
      @JsonProperty("image_url")
      public abstract String getImageUrl();

      @Override
      @JsonProperty("twitter_secret")
      public abstract void setTwitterHandle(String handle);

      @Override
      @JsonProperty("twitter_secret")
      public abstract String getTwitterHandle();

      @Override
      @JsonProperty("facebook_object_id")
      public abstract void setFacebookObjectId(String id);

      @Override
      @JsonProperty("facebook_object_id")
      public abstract String getFacebookObjectId();

   }

   /**
    * For achievements only image_url needs renaming. Null fields are left out when writing.
    */
   @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
   private static abstract class AchievementMixIn extends Achievement implements BaseMixIn {
      @Override
      @JsonProperty("image_url")
      public abstract void setImageUrl(String url);

      @Override
      @JsonProperty("image_url")
      public abstract String getImageUrl();

   }

   /**
    * The nested user object is read as a User, and that read goes through UserMixIn because User
    * is also registered.
    */
   @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
   private static abstract class ScoreMixIn extends Score implements BaseMixIn {
      @Override
      @JsonProperty("user")
      public abstract void setUser(User user);
   }

   /**
    * Only setters are mapped here, so these names govern reading a leaderboard from the server.
    */
   @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
   @JsonIgnoreProperties(ignoreUnknown = true)
   private static abstract class LeaderboardMixIn extends Leaderboard implements BaseMixIn {
      @Override
      @JsonProperty("global_position")
      public abstract void setGlobalPosition(Integer position);

      @Override
      @JsonProperty("contacts_position")
      public abstract void setContactsPosition(Integer val);

      @Override
      @JsonProperty("high_score")
      public abstract void setHighScore(Integer val);

      @Override
      @JsonProperty("is_asc")
      public abstract void setIsAsc(Boolean isAsc);

      @Override
      @JsonProperty("latest_version")
      public abstract void setLatestVersion(Integer version);
   }

   @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
   @JsonIgnoreProperties(ignoreUnknown = true)
   private static abstract class GroupMixIn extends Group implements BaseMixIn {
      @Override
      @JsonProperty("app_id")
      public abstract void setAppId(String appId);

      @Override
      @JsonProperty("account_handle")
      public abstract void setAccountHandle(String handle);

      @Override
      @JsonProperty("display_name")
      public abstract void setDisplayName(String displayName);

      /**
       * The server's id key fills groupId, while BaseMixIn keeps getId out of the mapping.
       */
      @Override
      @JsonProperty("id")
      public abstract void setGroupId(String groupId);

      /* Boolean types */
      @Override
      @JsonProperty("is_admin")
      public abstract void setIsAdmin(Boolean isAdmin);           

      @Override
      @JsonProperty("is_private")
      public abstract void setIsPrivate(Boolean isPrivate);           

      @Override
      @JsonProperty("is_visible")
      public abstract void setIsVisible(Boolean isVisible);

      @Override
      @JsonProperty("is_closed")
      public abstract void setIsClosed(Boolean isClosed);           
   }

   /**
    * Group members only need display_name renamed, and unknown keys are skipped.
    */
   @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
   @JsonIgnoreProperties(ignoreUnknown = true)
   private static abstract class GroupMemberMixIn extends GroupMember implements BaseMixIn {

      @Override
      @JsonProperty("display_name")
      public abstract void setDisplayName(String displayName);
   }

   /**
    * Group applications and group invites share the same two renamed keys, profile_image_url and
    * display_name.
    */
   @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
   @JsonIgnoreProperties(ignoreUnknown = true)
   private static abstract class GroupApplicationMixIn extends GroupApplication implements BaseMixIn {

      @Override
      @JsonProperty("profile_image_url")
      public abstract void setProfileImageUrl(String url);

      @Override
      @JsonProperty("display_name")
      public abstract void setDisplayName(String displayName);
   }

   @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
   @JsonIgnoreProperties(ignoreUnknown = true)
   private static abstract class GroupInviteMixIn extends GroupInvite implements BaseMixIn {

      @Override
      @JsonProperty("profile_image_url")
      public abstract void setProfileImageUrl(String url);

      @Override
      @JsonProperty("display_name")
      public abstract void setDisplayName(String displayName);
   }
}
