/*
 * Maps GiftType objects to GIFT_TYPE rows for greenDAO's AbstractDao, which drives the calls.
 * bindValues fills an insert statement from the getters, readEntity and readKey turn cursor rows
 * back into objects, and updateKeyAfterInsert copies the new row id onto the entity. Column
 * positions tie these together: property ordinal N is column N in CREATE TABLE, cursor column
 * offset + N and statement parameter N + 1. Booleans travel as 1 or 0 integers and the creation
 * time as epoch milliseconds.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table GIFT_TYPE. UUID is unique, so insertOrReplace of a gift type fetched again
 * replaces its stored row.
 */
public class GiftTypeDao extends AbstractDao<GiftType, Long> {

    public static final String TABLENAME = "GIFT_TYPE";

    /**
     * Properties of entity GiftType.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals must match the column order in createTable and the indices in bindValues and
         * readEntity; Id is the only primary-key property, on column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Key = new Property(2, String.class, "key", false, "KEY");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property CanRequest = new Property(4, Boolean.class, "canRequest", false, "CAN_REQUEST");
        public final static Property CanGift = new Property(5, Boolean.class, "canGift", false, "CAN_GIFT");
        public final static Property CreateAt = new Property(6, java.util.Date.class, "createAt", false, "CREATE_AT");
    };

    public GiftTypeDao(DaoConfig config) {
        super(config);
    }
    
    public GiftTypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement is a no-op on an existing table; with false,
        // creating over an existing table fails with an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'GIFT_TYPE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UUID' TEXT UNIQUE," + // 1: uuid
                "'KEY' TEXT," + // 2: key
                "'NAME' TEXT," + // 3: name
                "'CAN_REQUEST' INTEGER," + // 4: canRequest
                "'CAN_GIFT' INTEGER," + // 5: canGift
                "'CREATE_AT' INTEGER);"); // 6: createAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GIFT_TYPE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GiftType entity) {
        // Bindings persist on a reused statement, so clearing them first makes each null field
        // below bind as SQL NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite assigns the next row id to the INTEGER
        // PRIMARY KEY column.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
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
 
        Boolean canRequest = entity.getCanRequest();
        if (canRequest != null) {
            // Stored as an integer flag: true binds 1 and false binds 0, and readEntity turns any
            // nonzero value back into true.
            stmt.bindLong(5, canRequest ? 1l: 0l);
        }
 
        Boolean canGift = entity.getCanGift();
        if (canGift != null) {
            stmt.bindLong(6, canGift ? 1l: 0l);
        }
 
        java.util.Date createAt = entity.getCreateAt();
        if (createAt != null) {
            // Stored as the milliseconds since the epoch that getTime returns, so readEntity can
            // rebuild an equal Date.
            stmt.bindLong(7, createAt.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at the given offset and returns null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GiftType readEntity(Cursor cursor, int offset) {
        // Offset is where this table's columns begin in the cursor, so canGift is read from column
        // 5 with offset 0 and from column 12 with offset 7; any NULL column yields a null field.
        GiftType entity = new GiftType( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // key
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // canRequest
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // canGift
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)) // createAt
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GiftType entity, int offset) {
        // Overwrites every field of the given entity, setting a field to null when its column is
        // NULL, so no value from before the refresh survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCanRequest(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setCanGift(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setCreateAt(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GiftType entity, long rowId) {
        // Called after an insert with the row id SQLite returned, so an entity inserted with a
        // null id afterward carries its assigned key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GiftType entity) {
        // A null entity yields a null key rather than an exception.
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
