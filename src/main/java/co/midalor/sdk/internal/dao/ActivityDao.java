/*
 * Maps Activity objects to the four-column ACTIVITY table through greenDAO's AbstractDao. Column
 * positions in Properties, createTable, bindValues (one-based) and readEntity (offset-based) must
 * stay aligned. Inserting binds the fields, and updateKeyAfterInsert stores the assigned row id
 * back on the object. A lazily built query, cloned per thread, lists every activity carrying a
 * given user id.
 */
package co.midalor.sdk.internal.dao;

import java.util.List;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

/** 
 * DAO for table ACTIVITY.
 */
public class ActivityDao extends AbstractDao<Activity, Long> {

    public static final String TABLENAME = "ACTIVITY";

    /**
     * Properties of entity Activity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal 0 to 3 is the column position read at offset plus ordinal. The true flag
         * marks _id as the key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Message = new Property(2, String.class, "message", false, "MESSAGE");
        public final static Property UserId = new Property(3, Long.class, "userId", false, "USER_ID");
    };

    /**
     * Created on first use of _queryUser_ActivityList and shared afterwards, with per-thread
     * copies taken from it.
     */
    private Query<Activity> user_ActivityListQuery;

    public ActivityDao(DaoConfig config) {
        super(config);
    }
    
    public ActivityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, the CREATE statement tolerates an existing ACTIVITY table
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, so SQLite fills it with a row id when the insert
        // binds no id.
        db.execSQL("CREATE TABLE " + constraint + "'ACTIVITY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UUID' TEXT," + // 1: uuid
                "'MESSAGE' TEXT," + // 2: message
                "'USER_ID' INTEGER);"); // 3: userId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there raises an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ACTIVITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Activity entity) {
        // Clears values left from the previous entity on this reused statement, so a null field is
        // stored as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind index is the column ordinal plus one. For example, MESSAGE (ordinal 2) binds at
            // 3.
            stmt.bindLong(1, id);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(3, message);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(4, userId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column of this entity's block, offset columns into the row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Activity readEntity(Cursor cursor, int offset) {
        // Each column is null-checked before reading so NULL columns become null fields instead of
        // 0 or a default.
        Activity entity = new Activity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // message
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // userId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Activity entity, int offset) {
        // Overwrites every field of the given object from the cursor, including setting fields
        // back to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMessage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Activity entity, long rowId) {
        // Copies the SQLite row id into the entity so later updates or deletes of the same object
        // find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Activity entity) {
        // Returns null for a null entity instead of throwing.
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
    
    /** Internal query to resolve the "activityList" to-many relationship of User. */
    public List<Activity> _queryUser_ActivityList(Long userId) {
        // Serialises the one-time build so concurrent first callers do not race on the shared
        // query field.
        synchronized (this) {
            if (user_ActivityListQuery == null) {
                QueryBuilder<Activity> queryBuilder = queryBuilder();
                // eq(null) just reserves parameter 0. The real user id is bound per call.
                queryBuilder.where(Properties.UserId.eq(null));
                user_ActivityListQuery = queryBuilder.build();
            }
        }
        // A per-thread copy keeps setParameter on one thread from changing another thread's
        // lookup.
        Query<Activity> query = user_ActivityListQuery.forCurrentThread();
        // For example, userId 3 lists every ACTIVITY row whose USER_ID is 3.
        query.setParameter(0, userId);
        return query.list();
    }

}
