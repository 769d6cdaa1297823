/*
 * Ties together the table DAOs for one SQLite database at schema version 43. It creates or drops
 * all 25 tables, registers each DAO class with the greenDAO base class, and opens sessions over
 * them. The three lists name the same DAOs in the same order, so adding or removing an entity
 * means editing createAllTables, dropAllTables and the constructor together. The OpenHelper
 * classes let Android's SQLiteOpenHelper build the schema on first open, and the development
 * variant rebuilds it when it finds an older version.
 */
package co.midalor.sdk.internal.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 43): knows all DAOs.
*/ 
public class DaoMaster extends AbstractDaoMaster {
    /**
     * This value is passed to SQLiteOpenHelper and to the base class. Raising it makes existing
     * databases run onUpgrade on their next open. A database at a higher version goes to
     * onDowngrade, which SQLiteOpenHelper rejects with an exception by default.
     */
    public static final int SCHEMA_VERSION = 43;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Each DAO builds its own table and receives the flag unchanged. onCreate passes false
        // because SQLiteOpenHelper calls it only for a database that has no schema yet.
        UserDao.createTable(db, ifNotExists);
        ContactSourceDao.createTable(db, ifNotExists);
        DeviceDao.createTable(db, ifNotExists);
        AchievementDao.createTable(db, ifNotExists);
        UserApplicationDao.createTable(db, ifNotExists);
        LeaderboardDao.createTable(db, ifNotExists);
        LeaderboardViewDao.createTable(db, ifNotExists);
        GroupDao.createTable(db, ifNotExists);
        GroupMemberDao.createTable(db, ifNotExists);
        GroupApplicationDao.createTable(db, ifNotExists);
        GroupInviteDao.createTable(db, ifNotExists);
        GroupMemberBlockDao.createTable(db, ifNotExists);
        ScoreDao.createTable(db, ifNotExists);
        ActivityDao.createTable(db, ifNotExists);
        AddressFromDao.createTable(db, ifNotExists);
        AddressToDao.createTable(db, ifNotExists);
        ApplicationDao.createTable(db, ifNotExists);
        ResourcesDao.createTable(db, ifNotExists);
        GiftDao.createTable(db, ifNotExists);
        GiftRequestDao.createTable(db, ifNotExists);
        GiftTypeDao.createTable(db, ifNotExists);
        PendingActionDao.createTable(db, ifNotExists);
        AppDataKeyDao.createTable(db, ifNotExists);
        FriendDao.createTable(db, ifNotExists);
        FollowerDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // Every table is dropped, so all stored rows are lost. In the shown code only
        // DevOpenHelper calls this.
        UserDao.dropTable(db, ifExists);
        ContactSourceDao.dropTable(db, ifExists);
        DeviceDao.dropTable(db, ifExists);
        AchievementDao.dropTable(db, ifExists);
        UserApplicationDao.dropTable(db, ifExists);
        LeaderboardDao.dropTable(db, ifExists);
        LeaderboardViewDao.dropTable(db, ifExists);
        GroupDao.dropTable(db, ifExists);
        GroupMemberDao.dropTable(db, ifExists);
        GroupApplicationDao.dropTable(db, ifExists);
        GroupInviteDao.dropTable(db, ifExists);
        GroupMemberBlockDao.dropTable(db, ifExists);
        ScoreDao.dropTable(db, ifExists);
        ActivityDao.dropTable(db, ifExists);
        AddressFromDao.dropTable(db, ifExists);
        AddressToDao.dropTable(db, ifExists);
        ApplicationDao.dropTable(db, ifExists);
        ResourcesDao.dropTable(db, ifExists);
        GiftDao.dropTable(db, ifExists);
        GiftRequestDao.dropTable(db, ifExists);
        GiftTypeDao.dropTable(db, ifExists);
        PendingActionDao.dropTable(db, ifExists);
        AppDataKeyDao.dropTable(db, ifExists);
        FriendDao.dropTable(db, ifExists);
        FollowerDao.dropTable(db, ifExists);
    }
    
    /**
     * Fixes the version given to SQLiteOpenHelper to SCHEMA_VERSION and supplies onCreate. It
     * stays abstract because onUpgrade has to come from a subclass.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all tables on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // No data survives the upgrade: every table is dropped and onCreate rebuilds the
            // current schema whatever oldVersion was. For example, going from version 42 to 43
            // leaves every table empty.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // The registered classes fill daoConfigMap, which both newSession overloads hand to
        // DaoSession.
        registerDaoClass(UserDao.class);
        registerDaoClass(ContactSourceDao.class);
        registerDaoClass(DeviceDao.class);
        registerDaoClass(AchievementDao.class);
        registerDaoClass(UserApplicationDao.class);
        registerDaoClass(LeaderboardDao.class);
        registerDaoClass(LeaderboardViewDao.class);
        registerDaoClass(GroupDao.class);
        registerDaoClass(GroupMemberDao.class);
        registerDaoClass(GroupApplicationDao.class);
        registerDaoClass(GroupInviteDao.class);
        registerDaoClass(GroupMemberBlockDao.class);
        registerDaoClass(ScoreDao.class);
        registerDaoClass(ActivityDao.class);
        registerDaoClass(AddressFromDao.class);
        registerDaoClass(AddressToDao.class);
        registerDaoClass(ApplicationDao.class);
        registerDaoClass(ResourcesDao.class);
        registerDaoClass(GiftDao.class);
        registerDaoClass(GiftRequestDao.class);
        registerDaoClass(GiftTypeDao.class);
        registerDaoClass(PendingActionDao.class);
        registerDaoClass(AppDataKeyDao.class);
        registerDaoClass(FriendDao.class);
        registerDaoClass(FollowerDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // The default session uses IdentityScopeType.Session, so within one session greenDAO
        // returns the same entity object for the same key. The overload below lets callers choose
        // another scope.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
