/*
 * Maps AddressTo objects to the four-column ADDRESS_TO table through greenDAO's AbstractDao. Its
 * column layout matches ADDRESS_FROM, so the code parallels AddressFromDao apart from the table
 * and entity. The ordinals, create order, one-based binds and offset reads must stay in step.
 * Inserted entities receive their assigned row id through updateKeyAfterInsert.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table ADDRESS_TO.
 */
public class AddressToDao extends AbstractDao<AddressTo, Long> {

    public static final String TABLENAME = "ADDRESS_TO";

    /**
     * Properties of entity AddressTo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal gives the column position read at offset plus ordinal. The true flag marks
         * _id as the key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property DisplayName = new Property(2, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property ActivityId = new Property(3, Long.class, "activityId", false, "ACTIVITY_ID");
    };

    public AddressToDao(DaoConfig config) {
        super(config);
    }
    
    public AddressToDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, an existing ADDRESS_TO table is left alone instead of causing
        // an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id INTEGER PRIMARY KEY lets SQLite assign it when the insert binds no id.
        db.execSQL("CREATE TABLE " + constraint + "'ADDRESS_TO' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UUID' TEXT," + // 1: uuid
                "'DISPLAY_NAME' TEXT," + // 2: displayName
                "'ACTIVITY_ID' INTEGER);"); // 3: activityId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, a missing table makes this DROP fail with an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ADDRESS_TO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AddressTo entity) {
        // Resets the reused statement so unbound, null fields are written as NULL rather than
        // carrying over earlier values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Binds use the column ordinal plus one. For example, DISPLAY_NAME (ordinal 2) binds
            // at 3.
            stmt.bindLong(1, id);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(3, displayName);
        }
 
        Long activityId = entity.getActivityId();
        if (activityId != null) {
            stmt.bindLong(4, activityId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from this entity's first column, located offset columns into the row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AddressTo readEntity(Cursor cursor, int offset) {
        // Every column is tested for NULL before reading, so absent values stay null.
        AddressTo entity = new AddressTo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // displayName
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // activityId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AddressTo entity, int offset) {
        // Overwrites all four fields of the given object from the cursor, including nulls.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDisplayName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setActivityId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AddressTo entity, long rowId) {
        // Stores the assigned row id on the entity so the same object can later be updated or
        // deleted by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AddressTo entity) {
        // Null in, null out, rather than throwing on a null entity.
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
