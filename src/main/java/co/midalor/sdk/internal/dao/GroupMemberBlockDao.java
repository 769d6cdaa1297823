/*
 * Stores GroupMemberBlock objects in the GROUP_MEMBER_BLOCK table through greenDAO's AbstractDao,
 * keyed by the Long rowid. The static createTable and dropTable methods handle the schema.
 * bindValues, readKey, readEntity and updateKeyAfterInsert are the hooks the base class calls
 * while inserting, updating and loading rows. All of them assume the same seven-column order:
 * field n is SQL column n, statement parameter n + 1 and cursor column offset + n. Any column
 * change has to be made in every one of these places together.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table GROUP_MEMBER_BLOCK.
 */
public class GroupMemberBlockDao extends AbstractDao<GroupMemberBlock, Long> {

    /**
     * The same name is written out literally in createTable and dropTable, so these three must
     * agree.
     */
    public static final String TABLENAME = "GROUP_MEMBER_BLOCK";

    /**
     * Properties of entity GroupMemberBlock.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the position of the column in the table and must match the
         * createTable order and the readEntity offsets. The true flag marks Id as the primary key
         * on the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Key = new Property(2, String.class, "key", false, "KEY");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Username = new Property(4, String.class, "username", false, "USERNAME");
        public final static Property DisplayName = new Property(5, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property ProfileImageUrl = new Property(6, String.class, "profileImageUrl", false, "PROFILE_IMAGE_URL");
    };

    public GroupMemberBlockDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Hands the session to AbstractDao together with the config; neither constructor does anything
     * else.
     */
    public GroupMemberBlockDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An empty prefix means creating the table a second time throws an SQLException from
        // execSQL. "IF NOT EXISTS " turns that case into a no-op.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Apart from the INTEGER PRIMARY KEY, all six columns are nullable TEXT, which is why
        // every field in bindValues and readEntity is null-checked.
        db.execSQL("CREATE TABLE " + constraint + "'GROUP_MEMBER_BLOCK' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UUID' TEXT," + // 1: uuid
                "'KEY' TEXT," + // 2: key
                "'NAME' TEXT," + // 3: name
                "'USERNAME' TEXT," + // 4: username
                "'DISPLAY_NAME' TEXT," + // 5: displayName
                "'PROFILE_IMAGE_URL' TEXT);"); // 6: profileImageUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without "IF EXISTS " a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GROUP_MEMBER_BLOCK'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GroupMemberBlock entity) {
        // Clearing first matters because the compiled statement may be reused. A field that is
        // null on this entity must end up as NULL, not as the value bound for the previous entity.
        stmt.clearBindings();
 
        // If id is null, _id is left unbound and SQLite assigns a fresh rowid, which
        // updateKeyAfterInsert then stores back on the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            // Parameter indexes start at 1, so each field binds one above its Property ordinal:
            // uuid (ordinal 1) binds at 2 and profileImageUrl (ordinal 6) binds at 7.
            stmt.bindString(2, uuid);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(3, key);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(5, username);
        }
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(6, displayName);
        }
 
        String profileImageUrl = entity.getProfileImageUrl();
        if (profileImageUrl != null) {
            stmt.bindString(7, profileImageUrl);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset; isNull is checked so that a NULL key gives null
        // instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GroupMemberBlock readEntity(Cursor cursor, int offset) {
        // The constructor arguments must stay in column order. A NULL column becomes null in the
        // object because of the isNull test before each read.
        GroupMemberBlock entity = new GroupMemberBlock( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // key
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // username
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // displayName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // profileImageUrl
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GroupMemberBlock entity, int offset) {
        // Refreshes an existing object field by field, setting null for NULL columns, so after the
        // call the object reflects only this row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUsername(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDisplayName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setProfileImageUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GroupMemberBlock entity, long rowId) {
        // Copies the rowid SQLite reported for the insert into the entity. For example, inserting
        // with a null id when the largest rowid is 4 typically yields 5, and getId() then returns
        // 5.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GroupMemberBlock entity) {
        // A null entity and an entity that has never been inserted both produce a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returns true for every call, allowing the base class to change existing GroupMemberBlock
        // objects, as updateKeyAfterInsert and the in-place readEntity do.
        return true;
    }

}
