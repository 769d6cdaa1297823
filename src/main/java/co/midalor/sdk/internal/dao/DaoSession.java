/*
 * Builds and holds the DAOs for one session over an open database. For each DAO the constructor
 * clones the config registered in the map, sets an identity scope of the requested type on the
 * copy, builds the DAO over that copy with this session, and registers it under its entity class.
 * After that, the getters return the same DAO instances for the life of the session. Entities such
 * as Application reach other DAOs through these getters to resolve their relations.
 */
package co.midalor.sdk.internal.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Session over the cache database: holds one DAO per entity, each with its own copy of the
 * config that DaoMaster registered and the identity scope the session was opened with.
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the registered configs. Each holds this session's identity scope, so
     * entity caches are not shared with other sessions.
     */
    private final DaoConfig userDaoConfig;
    private final DaoConfig contactSourceDaoConfig;
    private final DaoConfig deviceDaoConfig;
    private final DaoConfig achievementDaoConfig;
    private final DaoConfig userApplicationDaoConfig;
    private final DaoConfig leaderboardDaoConfig;
    private final DaoConfig leaderboardViewDaoConfig;
    private final DaoConfig groupDaoConfig;
    private final DaoConfig groupMemberDaoConfig;
    private final DaoConfig groupApplicationDaoConfig;
    private final DaoConfig groupInviteDaoConfig;
    private final DaoConfig groupMemberBlockDaoConfig;
    private final DaoConfig scoreDaoConfig;
    private final DaoConfig activityDaoConfig;
    private final DaoConfig addressFromDaoConfig;
    private final DaoConfig addressToDaoConfig;
    private final DaoConfig applicationDaoConfig;
    private final DaoConfig resourcesDaoConfig;
    private final DaoConfig giftDaoConfig;
    private final DaoConfig giftRequestDaoConfig;
    private final DaoConfig giftTypeDaoConfig;
    private final DaoConfig pendingActionDaoConfig;
    private final DaoConfig appDataKeyDaoConfig;
    private final DaoConfig friendDaoConfig;
    private final DaoConfig followerDaoConfig;

    /**
     * One DAO per entity type, each built once in the constructor and never replaced.
     */
    private final UserDao userDao;
    private final ContactSourceDao contactSourceDao;
    private final DeviceDao deviceDao;
    private final AchievementDao achievementDao;
    private final UserApplicationDao userApplicationDao;
    private final LeaderboardDao leaderboardDao;
    private final LeaderboardViewDao leaderboardViewDao;
    private final GroupDao groupDao;
    private final GroupMemberDao groupMemberDao;
    private final GroupApplicationDao groupApplicationDao;
    private final GroupInviteDao groupInviteDao;
    private final GroupMemberBlockDao groupMemberBlockDao;
    private final ScoreDao scoreDao;
    private final ActivityDao activityDao;
    private final AddressFromDao addressFromDao;
    private final AddressToDao addressToDao;
    private final ApplicationDao applicationDao;
    private final ResourcesDao resourcesDao;
    private final GiftDao giftDao;
    private final GiftRequestDao giftRequestDao;
    private final GiftTypeDao giftTypeDao;
    private final PendingActionDao pendingActionDao;
    private final AppDataKeyDao appDataKeyDao;
    private final FriendDao friendDao;
    private final FollowerDao followerDao;

    /**
     * daoConfigMap must hold an entry for every DAO class used below. If one is missing, get
     * returns null and clone throws NullPointerException, so the session cannot be built. Adding
     * an entity means adding a map entry, a config field, a DAO field, a construction line, a
     * registerDao call and a getter here.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the shared config in the map untouched, so the identity scope set on the
        // copy belongs to this session only.
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        // This must run before the DAO is constructed, because AbstractDao takes its identity
        // scope from the config at construction time. With IdentityScopeType.Session, loading the
        // same row twice returns the same object; with None, each load builds a new one.
        userDaoConfig.initIdentityScope(type);

        contactSourceDaoConfig = daoConfigMap.get(ContactSourceDao.class).clone();
        contactSourceDaoConfig.initIdentityScope(type);

        deviceDaoConfig = daoConfigMap.get(DeviceDao.class).clone();
        deviceDaoConfig.initIdentityScope(type);

        achievementDaoConfig = daoConfigMap.get(AchievementDao.class).clone();
        achievementDaoConfig.initIdentityScope(type);

        userApplicationDaoConfig = daoConfigMap.get(UserApplicationDao.class).clone();
        userApplicationDaoConfig.initIdentityScope(type);

        leaderboardDaoConfig = daoConfigMap.get(LeaderboardDao.class).clone();
        leaderboardDaoConfig.initIdentityScope(type);

        leaderboardViewDaoConfig = daoConfigMap.get(LeaderboardViewDao.class).clone();
        leaderboardViewDaoConfig.initIdentityScope(type);

        groupDaoConfig = daoConfigMap.get(GroupDao.class).clone();
        groupDaoConfig.initIdentityScope(type);

        groupMemberDaoConfig = daoConfigMap.get(GroupMemberDao.class).clone();
        groupMemberDaoConfig.initIdentityScope(type);

        groupApplicationDaoConfig = daoConfigMap.get(GroupApplicationDao.class).clone();
        groupApplicationDaoConfig.initIdentityScope(type);

        groupInviteDaoConfig = daoConfigMap.get(GroupInviteDao.class).clone();
        groupInviteDaoConfig.initIdentityScope(type);

        groupMemberBlockDaoConfig = daoConfigMap.get(GroupMemberBlockDao.class).clone();
        groupMemberBlockDaoConfig.initIdentityScope(type);

        scoreDaoConfig = daoConfigMap.get(ScoreDao.class).clone();
        scoreDaoConfig.initIdentityScope(type);

        activityDaoConfig = daoConfigMap.get(ActivityDao.class).clone();
        activityDaoConfig.initIdentityScope(type);

        addressFromDaoConfig = daoConfigMap.get(AddressFromDao.class).clone();
        addressFromDaoConfig.initIdentityScope(type);

        addressToDaoConfig = daoConfigMap.get(AddressToDao.class).clone();
        addressToDaoConfig.initIdentityScope(type);

        applicationDaoConfig = daoConfigMap.get(ApplicationDao.class).clone();
        applicationDaoConfig.initIdentityScope(type);

        resourcesDaoConfig = daoConfigMap.get(ResourcesDao.class).clone();
        resourcesDaoConfig.initIdentityScope(type);

        giftDaoConfig = daoConfigMap.get(GiftDao.class).clone();
        giftDaoConfig.initIdentityScope(type);

        giftRequestDaoConfig = daoConfigMap.get(GiftRequestDao.class).clone();
        giftRequestDaoConfig.initIdentityScope(type);

        giftTypeDaoConfig = daoConfigMap.get(GiftTypeDao.class).clone();
        giftTypeDaoConfig.initIdentityScope(type);

        pendingActionDaoConfig = daoConfigMap.get(PendingActionDao.class).clone();
        pendingActionDaoConfig.initIdentityScope(type);

        appDataKeyDaoConfig = daoConfigMap.get(AppDataKeyDao.class).clone();
        appDataKeyDaoConfig.initIdentityScope(type);

        friendDaoConfig = daoConfigMap.get(FriendDao.class).clone();
        friendDaoConfig.initIdentityScope(type);

        followerDaoConfig = daoConfigMap.get(FollowerDao.class).clone();
        followerDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config is ready, and each receives this session. A
        // DAO constructor that called back into the getters would see null for any DAO built after
        // it.
        userDao = new UserDao(userDaoConfig, this);
        contactSourceDao = new ContactSourceDao(contactSourceDaoConfig, this);
        deviceDao = new DeviceDao(deviceDaoConfig, this);
        achievementDao = new AchievementDao(achievementDaoConfig, this);
        userApplicationDao = new UserApplicationDao(userApplicationDaoConfig, this);
        leaderboardDao = new LeaderboardDao(leaderboardDaoConfig, this);
        leaderboardViewDao = new LeaderboardViewDao(leaderboardViewDaoConfig, this);
        groupDao = new GroupDao(groupDaoConfig, this);
        groupMemberDao = new GroupMemberDao(groupMemberDaoConfig, this);
        groupApplicationDao = new GroupApplicationDao(groupApplicationDaoConfig, this);
        groupInviteDao = new GroupInviteDao(groupInviteDaoConfig, this);
        groupMemberBlockDao = new GroupMemberBlockDao(groupMemberBlockDaoConfig, this);
        scoreDao = new ScoreDao(scoreDaoConfig, this);
        activityDao = new ActivityDao(activityDaoConfig, this);
        addressFromDao = new AddressFromDao(addressFromDaoConfig, this);
        addressToDao = new AddressToDao(addressToDaoConfig, this);
        // ApplicationDao keeps this session and hands it to its entities; Application.getResources
        // later calls getResourcesDao on it.
        applicationDao = new ApplicationDao(applicationDaoConfig, this);
        resourcesDao = new ResourcesDao(resourcesDaoConfig, this);
        giftDao = new GiftDao(giftDaoConfig, this);
        giftRequestDao = new GiftRequestDao(giftRequestDaoConfig, this);
        giftTypeDao = new GiftTypeDao(giftTypeDaoConfig, this);
        pendingActionDao = new PendingActionDao(pendingActionDaoConfig, this);
        appDataKeyDao = new AppDataKeyDao(appDataKeyDaoConfig, this);
        friendDao = new FriendDao(friendDaoConfig, this);
        followerDao = new FollowerDao(followerDaoConfig, this);

        // Registration maps each entity class to its DAO. The generic AbstractDaoSession methods
        // such as insert, load and delete use that map to choose a DAO from an object's class. A
        // type left out here would not be found by those methods.
        registerDao(User.class, userDao);
        registerDao(ContactSource.class, contactSourceDao);
        registerDao(Device.class, deviceDao);
        registerDao(Achievement.class, achievementDao);
        registerDao(UserApplication.class, userApplicationDao);
        registerDao(Leaderboard.class, leaderboardDao);
        registerDao(LeaderboardView.class, leaderboardViewDao);
        registerDao(Group.class, groupDao);
        registerDao(GroupMember.class, groupMemberDao);
        registerDao(GroupApplication.class, groupApplicationDao);
        registerDao(GroupInvite.class, groupInviteDao);
        registerDao(GroupMemberBlock.class, groupMemberBlockDao);
        registerDao(Score.class, scoreDao);
        registerDao(Activity.class, activityDao);
        registerDao(AddressFrom.class, addressFromDao);
        registerDao(AddressTo.class, addressToDao);
        registerDao(Application.class, applicationDao);
        registerDao(Resources.class, resourcesDao);
        registerDao(Gift.class, giftDao);
        registerDao(GiftRequest.class, giftRequestDao);
        registerDao(GiftType.class, giftTypeDao);
        registerDao(PendingAction.class, pendingActionDao);
        registerDao(AppDataKey.class, appDataKeyDao);
        registerDao(Friend.class, friendDao);
        registerDao(Follower.class, followerDao);
    }

    /**
     * Each getter returns the instance built in the constructor; nothing is created lazily.
     */
    public UserDao getUserDao() {
        return userDao;
    }

    public ContactSourceDao getContactSourceDao() {
        return contactSourceDao;
    }

    public DeviceDao getDeviceDao() {
        return deviceDao;
    }

    public AchievementDao getAchievementDao() {
        return achievementDao;
    }

    public UserApplicationDao getUserApplicationDao() {
        return userApplicationDao;
    }

    public LeaderboardDao getLeaderboardDao() {
        return leaderboardDao;
    }

    public LeaderboardViewDao getLeaderboardViewDao() {
        return leaderboardViewDao;
    }

    public GroupDao getGroupDao() {
        return groupDao;
    }

    public GroupMemberDao getGroupMemberDao() {
        return groupMemberDao;
    }

    public GroupApplicationDao getGroupApplicationDao() {
        return groupApplicationDao;
    }

    public GroupInviteDao getGroupInviteDao() {
        return groupInviteDao;
    }

    public GroupMemberBlockDao getGroupMemberBlockDao() {
        return groupMemberBlockDao;
    }

    public ScoreDao getScoreDao() {
        return scoreDao;
    }

    public ActivityDao getActivityDao() {
        return activityDao;
    }

    public AddressFromDao getAddressFromDao() {
        return addressFromDao;
    }

    public AddressToDao getAddressToDao() {
        return addressToDao;
    }

    /**
     * Application.__setDaoSession uses this to obtain the DAO behind an entity's own delete,
     * update and refresh.
     */
    public ApplicationDao getApplicationDao() {
        return applicationDao;
    }

    /**
     * Application.getResources uses this to load the Resources row that resId points to.
     */
    public ResourcesDao getResourcesDao() {
        return resourcesDao;
    }

    public GiftDao getGiftDao() {
        return giftDao;
    }

    public GiftRequestDao getGiftRequestDao() {
        return giftRequestDao;
    }

    public GiftTypeDao getGiftTypeDao() {
        return giftTypeDao;
    }

    public PendingActionDao getPendingActionDao() {
        return pendingActionDao;
    }

    public AppDataKeyDao getAppDataKeyDao() {
        return appDataKeyDao;
    }

    public FriendDao getFriendDao() {
        return friendDao;
    }

    public FollowerDao getFollowerDao() {
        return followerDao;
    }

}
