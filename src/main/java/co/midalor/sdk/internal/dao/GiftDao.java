/*
 * Maps Gift objects to and from the GIFT SQLite table for the greenDAO AbstractDao base class.
 * bindValues writes an entity into a statement, converting each Date to its millisecond count;
 * readKey and the readEntity methods read a cursor row back, turning those counts into new Date
 * objects. updateKeyAfterInsert copies the row id into the entity. createTable, the Property
 * ordinals, the bind indices and the cursor offsets all share one five-column order.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table GIFT.
 */
public class GiftDao extends AbstractDao<Gift, Long> {

    public static final String TABLENAME = "GIFT";

    /**
     * Properties of entity Gift.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each field binds at ordinal plus one and reads at offset plus ordinal, so TimeSent (4)
         * binds at 5 and reads offset+4.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property TypeKey = new Property(2, String.class, "typeKey", false, "TYPE_KEY");
        public final static Property CreateAt = new Property(3, java.util.Date.class, "createAt", false, "CREATE_AT");
        public final static Property TimeSent = new Property(4, java.util.Date.class, "timeSent", false, "TIME_SENT");
    };

    public GiftDao(DaoConfig config) {
        super(config);
    }
    
    public GiftDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The two Date fields are stored as INTEGER columns holding milliseconds since the epoch.
        db.execSQL("CREATE TABLE " + constraint + "'GIFT' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UUID' TEXT," + // 1: uuid
                "'TYPE_KEY' TEXT," + // 2: typeKey
                "'CREATE_AT' INTEGER," + // 3: createAt
                "'TIME_SENT' INTEGER);"); // 4: timeSent
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, execSQL throws when GIFT does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GIFT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Gift entity) {
        // Clearing first makes every skipped null field bind as SQL NULL instead of a value from
        // an earlier binding.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id unbound, so SQLite assigns the row id on insert.
            stmt.bindLong(1, id);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
 
        String typeKey = entity.getTypeKey();
        if (typeKey != null) {
            stmt.bindString(3, typeKey);
        }
 
        java.util.Date createAt = entity.getCreateAt();
        if (createAt != null) {
            // Stores the Date as its millisecond count: a Date 1500 ms after the epoch binds as
            // 1500.
            stmt.bindLong(4, createAt.getTime());
        }
 
        java.util.Date timeSent = entity.getTimeSent();
        if (timeSent != null) {
            stmt.bindLong(5, timeSent.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Gift readEntity(Cursor cursor, int offset) {
        // isNull decides each field first, so a NULL CREATE_AT or TIME_SENT becomes a null Date
        // instead of a Date at the epoch.
        Gift entity = new Gift( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // typeKey
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // createAt
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)) // timeSent
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Gift entity, int offset) {
        // Overwrites all five fields, nulls included, and gives the entity new Date objects rather
        // than changing its old ones.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTypeKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateAt(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setTimeSent(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Gift entity, long rowId) {
        // Example: a Gift inserted with null id that SQLite stores as row 3 gets id 3.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Gift entity) {
        // Gives null for a null entity and for one not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true marks Gift instances as changeable, which the setters, in-place
        // readEntity and key write-back rely on.
        return true;
    }

}
