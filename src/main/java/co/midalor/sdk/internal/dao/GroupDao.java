/*
 * Maps Group objects to RAVE_GROUP rows under greenDAO's AbstractDao. AbstractDao calls bindValues
 * to fill insert statements, readEntity and readKey to turn cursor rows into objects, and
 * updateKeyAfterInsert to copy a new row id onto the entity. Each of the twelve properties sits at
 * the same position in four places: ordinal N, CREATE TABLE column N, cursor column offset + N and
 * statement parameter N + 1. The six text columns pass through unchanged, while the five flags are
 * stored as 1 or 0 integers and read back as Booleans.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table RAVE_GROUP.
 */
public class GroupDao extends AbstractDao<Group, Long> {

    /**
     * createTable and dropTable spell this same name literally, so renaming the table means
     * changing all three.
     */
    public static final String TABLENAME = "RAVE_GROUP";

    /**
     * Properties of entity Group.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 11 must keep matching the column order in createTable and the indices used
         * in bindValues and both readEntity methods; Id alone is the primary key, on column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GroupId = new Property(1, String.class, "groupId", false, "GROUP_ID");
        public final static Property Key = new Property(2, String.class, "key", false, "KEY");
        public final static Property DisplayName = new Property(3, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property AccountHandle = new Property(4, String.class, "accountHandle", false, "ACCOUNT_HANDLE");
        public final static Property AppId = new Property(5, String.class, "appId", false, "APP_ID");
        public final static Property Scope = new Property(6, String.class, "scope", false, "SCOPE");
        public final static Property IsAdmin = new Property(7, Boolean.class, "isAdmin", false, "IS_ADMIN");
        public final static Property IsPrivate = new Property(8, Boolean.class, "isPrivate", false, "IS_PRIVATE");
        public final static Property IsVisible = new Property(9, Boolean.class, "isVisible", false, "IS_VISIBLE");
        public final static Property IsClosed = new Property(10, Boolean.class, "isClosed", false, "IS_CLOSED");
        public final static Property IsUserMember = new Property(11, Boolean.class, "isUserMember", false, "IS_USER_MEMBER");
    };

    public GroupDao(DaoConfig config) {
        super(config);
    }
    
    public GroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true adds IF NOT EXISTS, making the call a no-op when the table already
        // exists; false makes that case fail with an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'RAVE_GROUP' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'GROUP_ID' TEXT," + // 1: groupId
                "'KEY' TEXT," + // 2: key
                "'DISPLAY_NAME' TEXT," + // 3: displayName
                "'ACCOUNT_HANDLE' TEXT," + // 4: accountHandle
                "'APP_ID' TEXT," + // 5: appId
                "'SCOPE' TEXT," + // 6: scope
                "'IS_ADMIN' INTEGER," + // 7: isAdmin
                "'IS_PRIVATE' INTEGER," + // 8: isPrivate
                "'IS_VISIBLE' INTEGER," + // 9: isVisible
                "'IS_CLOSED' INTEGER," + // 10: isClosed
                "'IS_USER_MEMBER' INTEGER);"); // 11: isUserMember
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping an absent table raises an SQL error instead of doing
        // nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RAVE_GROUP'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Group entity) {
        // The statement is reused across entities, so clearing it first keeps a null field from
        // inheriting the previous entity's bound value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite assigns the next row id, which
        // updateKeyAfterInsert then copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(2, groupId);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(3, key);
        }
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(4, displayName);
        }
 
        String accountHandle = entity.getAccountHandle();
        if (accountHandle != null) {
            stmt.bindString(5, accountHandle);
        }
 
        String appId = entity.getAppId();
        if (appId != null) {
            stmt.bindString(6, appId);
        }
 
        String scope = entity.getScope();
        if (scope != null) {
            stmt.bindString(7, scope);
        }
 
        Boolean isAdmin = entity.getIsAdmin();
        if (isAdmin != null) {
            // Flags are written as integers: true binds 1, false binds 0 and a null flag stays
            // NULL; readEntity reads any nonzero value as true.
            stmt.bindLong(8, isAdmin ? 1l: 0l);
        }
 
        Boolean isPrivate = entity.getIsPrivate();
        if (isPrivate != null) {
            stmt.bindLong(9, isPrivate ? 1l: 0l);
        }
 
        Boolean isVisible = entity.getIsVisible();
        if (isVisible != null) {
            stmt.bindLong(10, isVisible ? 1l: 0l);
        }
 
        Boolean isClosed = entity.getIsClosed();
        if (isClosed != null) {
            stmt.bindLong(11, isClosed ? 1l: 0l);
        }
 
        Boolean isUserMember = entity.getIsUserMember();
        if (isUserMember != null) {
            // Parameter 12 is the last one and matches ordinal 11, IS_USER_MEMBER.
            stmt.bindLong(12, isUserMember ? 1l: 0l);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads just the _id column found at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Group readEntity(Cursor cursor, int offset) {
        // Offset marks the first of this table's columns in the cursor, so isClosed comes from
        // column 10 with offset 0 and from column 15 with offset 5. A NULL column yields null, and
        // a stored 1 yields true.
        Group entity = new Group( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // groupId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // key
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // displayName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // accountHandle
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // appId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // scope
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // isAdmin
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // isPrivate
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // isVisible
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // isClosed
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0 // isUserMember
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Group entity, int offset) {
        // Overwrites all twelve fields of an existing Group, setting null wherever a column is
        // NULL, so nothing from the object's earlier state is kept.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDisplayName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAccountHandle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAppId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setScope(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIsAdmin(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setIsPrivate(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setIsVisible(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setIsClosed(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setIsUserMember(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Group entity, long rowId) {
        // Writes the row id returned by the insert into the entity, so getKey afterwards returns
        // it.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Group entity) {
        // A null entity gives a null key instead of a NullPointerException.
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
