/*
 * Maps User objects to the 26-column USER table. createTable and dropTable manage the schema,
 * bindValues turns an entity into statement bindings for writes, and the two readEntity methods
 * turn a cursor row into a new or an existing User. All four depend on one fixed column order,
 * given by the Properties ordinals. Dates are stored as millisecond counts and Booleans as 1 or 0,
 * and a null field always maps to a NULL column and back to null. When the DAO was built with a
 * session, attachEntity passes that session to each User it attaches, which enables User's lazy
 * relation getters and its delete, update and refresh shortcuts.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table USER.
 */
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is column n in createTable, cursor position offset+n in readEntity, and bind
         * index n+1 in bindValues. For example, Kind has ordinal 23, so it is bound at index 24
         * and read at offset+23.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Username = new Property(2, String.class, "username", false, "USERNAME");
        public final static Property DisplayName = new Property(3, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Email = new Property(5, String.class, "email", false, "EMAIL");
        public final static Property Gender = new Property(6, String.class, "gender", false, "GENDER");
        /**
         * Date properties map to INTEGER columns that hold milliseconds, which is why readEntity
         * wraps them in new java.util.Date.
         */
        public final static Property Birthdate = new Property(7, java.util.Date.class, "birthdate", false, "BIRTHDATE");
        public final static Property PImageUrl = new Property(8, String.class, "pImageUrl", false, "P_IMAGE_URL");
        public final static Property PImageSource = new Property(9, String.class, "pImageSource", false, "P_IMAGE_SOURCE");
        public final static Property FbUid = new Property(10, String.class, "fbUid", false, "FB_UID");
        public final static Property TwUid = new Property(11, String.class, "twUid", false, "TW_UID");
        public final static Property GplusUid = new Property(12, String.class, "gplusUid", false, "GPLUS_UID");
        public final static Property ThirdPartyId = new Property(13, String.class, "thirdPartyId", false, "THIRD_PARTY_ID");
        public final static Property ThirdPartySource = new Property(14, String.class, "thirdPartySource", false, "THIRD_PARTY_SOURCE");
        public final static Property State = new Property(15, String.class, "state", false, "STATE");
        public final static Property UsernameState = new Property(16, String.class, "usernameState", false, "USERNAME_STATE");
        /**
         * Boolean properties map to INTEGER columns holding 1 or 0.
         */
        public final static Property IsConfirmed = new Property(17, Boolean.class, "isConfirmed", false, "IS_CONFIRMED");
        public final static Property IsHasPassword = new Property(18, Boolean.class, "isHasPassword", false, "IS_HAS_PASSWORD");
        public final static Property SourceGameId = new Property(19, String.class, "sourceGameId", false, "SOURCE_GAME_ID");
        public final static Property SourcePublisherId = new Property(20, String.class, "sourcePublisherId", false, "SOURCE_PUBLISHER_ID");
        public final static Property CreateAt = new Property(21, java.util.Date.class, "createAt", false, "CREATE_AT");
        public final static Property UpdateAt = new Property(22, java.util.Date.class, "updateAt", false, "UPDATE_AT");
        public final static Property Kind = new Property(23, Integer.class, "kind", false, "KIND");
        public final static Property GoogleUid = new Property(24, String.class, "googleUid", false, "GOOGLE_UID");
        public final static Property TwoFactorEnabled = new Property(25, Boolean.class, "twoFactorEnabled", false, "TWO_FACTOR_ENABLED");
    };

    /**
     * Handed to every User this DAO attaches. It stays null when the one-argument constructor was
     * used.
     */
    private DaoSession daoSession;

    /**
     * Leaves daoSession null, so Users attached by this instance cannot load relations or use the
     * delete, update and refresh shortcuts.
     */
    public UserDao(DaoConfig config) {
        super(config);
    }
    
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running this against an existing table does nothing instead of
        // raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here must match the Properties ordinals, since bindValues and
        // readEntity address columns by position and not by name.
        db.execSQL("CREATE TABLE " + constraint + "'USER' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UUID' TEXT," + // 1: uuid
                "'USERNAME' TEXT," + // 2: username
                "'DISPLAY_NAME' TEXT," + // 3: displayName
                "'NAME' TEXT," + // 4: name
                "'EMAIL' TEXT," + // 5: email
                "'GENDER' TEXT," + // 6: gender
                "'BIRTHDATE' INTEGER," + // 7: birthdate
                "'P_IMAGE_URL' TEXT," + // 8: pImageUrl
                "'P_IMAGE_SOURCE' TEXT," + // 9: pImageSource
                "'FB_UID' TEXT," + // 10: fbUid
                "'TW_UID' TEXT," + // 11: twUid
                "'GPLUS_UID' TEXT," + // 12: gplusUid
                "'THIRD_PARTY_ID' TEXT," + // 13: thirdPartyId
                "'THIRD_PARTY_SOURCE' TEXT," + // 14: thirdPartySource
                "'STATE' TEXT," + // 15: state
                "'USERNAME_STATE' TEXT," + // 16: usernameState
                "'IS_CONFIRMED' INTEGER," + // 17: isConfirmed
                "'IS_HAS_PASSWORD' INTEGER," + // 18: isHasPassword
                "'SOURCE_GAME_ID' TEXT," + // 19: sourceGameId
                "'SOURCE_PUBLISHER_ID' TEXT," + // 20: sourcePublisherId
                "'CREATE_AT' INTEGER," + // 21: createAt
                "'UPDATE_AT' INTEGER," + // 22: updateAt
                "'KIND' INTEGER," + // 23: kind
                "'GOOGLE_UID' TEXT," + // 24: googleUid
                "'TWO_FACTOR_ENABLED' INTEGER);"); // 25: twoFactorEnabled
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a missing table does nothing instead of failing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // The statement can be reused across entities, and each null field below skips its bind.
        // Clearing first makes that column NULL instead of keeping the earlier entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // _id is bound only when set. Left unbound on insert, the column gets NULL, which for
            // an INTEGER PRIMARY KEY makes SQLite assign a new row id.
            stmt.bindLong(1, id);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(3, username);
        }
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(4, displayName);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(6, email);
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(7, gender);
        }
 
        java.util.Date birthdate = entity.getBirthdate();
        if (birthdate != null) {
            // For example, a Date whose getTime is 1500 is written as 1500 and read back by
            // readEntity as new Date(1500).
            stmt.bindLong(8, birthdate.getTime());
        }
 
        String pImageUrl = entity.getPImageUrl();
        if (pImageUrl != null) {
            stmt.bindString(9, pImageUrl);
        }
 
        String pImageSource = entity.getPImageSource();
        if (pImageSource != null) {
            stmt.bindString(10, pImageSource);
        }
 
        String fbUid = entity.getFbUid();
        if (fbUid != null) {
            stmt.bindString(11, fbUid);
        }
 
        String twUid = entity.getTwUid();
        if (twUid != null) {
            stmt.bindString(12, twUid);
        }
 
        String gplusUid = entity.getGplusUid();
        if (gplusUid != null) {
            stmt.bindString(13, gplusUid);
        }
 
        String thirdPartyId = entity.getThirdPartyId();
        if (thirdPartyId != null) {
            stmt.bindString(14, thirdPartyId);
        }
 
        String thirdPartySource = entity.getThirdPartySource();
        if (thirdPartySource != null) {
            stmt.bindString(15, thirdPartySource);
        }
 
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(16, state);
        }
 
        String usernameState = entity.getUsernameState();
        if (usernameState != null) {
            stmt.bindString(17, usernameState);
        }
 
        Boolean isConfirmed = entity.getIsConfirmed();
        if (isConfirmed != null) {
            // true is written as 1 and false as 0. A null Boolean leaves the column NULL, which
            // readEntity turns back into null rather than false.
            stmt.bindLong(18, isConfirmed ? 1l: 0l);
        }
 
        Boolean isHasPassword = entity.getIsHasPassword();
        if (isHasPassword != null) {
            stmt.bindLong(19, isHasPassword ? 1l: 0l);
        }
 
        String sourceGameId = entity.getSourceGameId();
        if (sourceGameId != null) {
            stmt.bindString(20, sourceGameId);
        }
 
        String sourcePublisherId = entity.getSourcePublisherId();
        if (sourcePublisherId != null) {
            stmt.bindString(21, sourcePublisherId);
        }
 
        java.util.Date createAt = entity.getCreateAt();
        if (createAt != null) {
            stmt.bindLong(22, createAt.getTime());
        }
 
        java.util.Date updateAt = entity.getUpdateAt();
        if (updateAt != null) {
            stmt.bindLong(23, updateAt.getTime());
        }
 
        Integer kind = entity.getKind();
        if (kind != null) {
            // kind is bound as a long and read back with getInt, which holds every value because
            // it started as an Integer.
            stmt.bindLong(24, kind);
        }
 
        String googleUid = entity.getGoogleUid();
        if (googleUid != null) {
            stmt.bindString(25, googleUid);
        }
 
        Boolean twoFactorEnabled = entity.getTwoFactorEnabled();
        if (twoFactorEnabled != null) {
            // Index 26 is the last bind, matching the highest ordinal, 25. A new column must
            // extend this sequence and the schema together.
            stmt.bindLong(26, twoFactorEnabled ? 1l: 0l);
        }
    }

    @Override
    protected void attachEntity(User entity) {
        // The base attach runs first; the entity then receives the session so its lazy relation
        // getters and active operations can work.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset+0 is _id, and a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Each column is checked for NULL before it is read, because the Cursor getters return
        // primitive values and would turn a NULL into a number instead of null.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // username
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // displayName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // email
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // gender
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // birthdate
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // pImageUrl
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // pImageSource
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // fbUid
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // twUid
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // gplusUid
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // thirdPartyId
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // thirdPartySource
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // state
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // usernameState
            cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0, // isConfirmed
            cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0, // isHasPassword
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // sourceGameId
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // sourcePublisherId
            cursor.isNull(offset + 21) ? null : new java.util.Date(cursor.getLong(offset + 21)), // createAt
            cursor.isNull(offset + 22) ? null : new java.util.Date(cursor.getLong(offset + 22)), // updateAt
            cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23), // kind
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // googleUid
            cursor.isNull(offset + 25) ? null : cursor.getShort(offset + 25) != 0 // twoFactorEnabled
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Fills an existing object in place rather than creating one. Every field is replaced, and
        // a NULL column clears its field, so no unsaved value survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUsername(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDisplayName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEmail(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGender(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBirthdate(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setPImageUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPImageSource(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFbUid(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTwUid(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setGplusUid(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setThirdPartyId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setThirdPartySource(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setState(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setUsernameState(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        // Any nonzero stored value reads as true. getShort is enough because bindValues only ever
        // writes 0 or 1.
        entity.setIsConfirmed(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
        entity.setIsHasPassword(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
        entity.setSourceGameId(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setSourcePublisherId(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setCreateAt(cursor.isNull(offset + 21) ? null : new java.util.Date(cursor.getLong(offset + 21)));
        entity.setUpdateAt(cursor.isNull(offset + 22) ? null : new java.util.Date(cursor.getLong(offset + 22)));
        entity.setKind(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
        entity.setGoogleUid(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setTwoFactorEnabled(cursor.isNull(offset + 25) ? null : cursor.getShort(offset + 25) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        // Because _id is declared INTEGER PRIMARY KEY it is the SQLite rowid, so the row id from
        // the insert is stored as the entity's id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(User entity) {
        // Returns null for a null entity, and also for an entity not yet inserted, since id stays
        // null until updateKeyAfterInsert sets it.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
