/*
 * Maps Device objects to and from the DEVICE SQLite table for the greenDAO AbstractDao base class.
 * createTable and dropTable manage the schema, bindValues turns an entity into statement
 * parameters, readKey and the two readEntity methods turn a cursor row back into a key or entity,
 * and updateKeyAfterInsert copies the SQLite row id into the entity. The column order in
 * createTable, the Property ordinals, the bind indices and the cursor offsets must all agree.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table DEVICE.
 */
public class DeviceDao extends AbstractDao<Device, Long> {

    public static final String TABLENAME = "DEVICE";

    /**
     * Properties of entity Device.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key; bind index is ordinal plus one and the cursor column is offset
         * plus ordinal, so Salt (2) binds at 3 and reads offset+2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Verifier = new Property(1, String.class, "verifier", false, "VERIFIER");
        public final static Property Salt = new Property(2, String.class, "salt", false, "SALT");
    };

    public DeviceDao(DaoConfig config) {
        super(config);
    }
    
    public DeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, running this on a database that already has the table makes
        // execSQL throw an SQLException.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'DEVICE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'VERIFIER' TEXT," + // 1: verifier
                "'SALT' TEXT);"); // 2: salt
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DEVICE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Device entity) {
        // Clearing first turns every field skipped below into SQL NULL, rather than a value left
        // from an earlier binding on this statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id stays NULL, so on insert SQLite chooses the _id itself, since an INTEGER
            // PRIMARY KEY column is the row id.
            stmt.bindLong(1, id);
        }
 
        String verifier = entity.getVerifier();
        if (verifier != null) {
            stmt.bindString(2, verifier);
        }
 
        String salt = entity.getSalt();
        if (salt != null) {
            stmt.bindString(3, salt);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Device readEntity(Cursor cursor, int offset) {
        Device entity = new Device( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // verifier
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // salt
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Device entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVerifier(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSalt(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Device entity, long rowId) {
        // Example: inserting a Device with a null id gets rowId 5 from SQLite; the entity's id
        // becomes 5, the same as its _id column.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Device entity) {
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
