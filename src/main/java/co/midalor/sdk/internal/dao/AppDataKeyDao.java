/*
 * Maps AppDataKey objects to the APP_DATA_KEY SQLite table through greenDAO's AbstractDao.
 * createTable and dropTable manage the schema, bindValues fills insert and update statements from
 * an entity, and readKey and the readEntity methods rebuild entities from a cursor row. All of
 * these share one column order: the Properties ordinals, the CREATE TABLE columns, the bind
 * indexes (ordinal plus one) and the cursor offsets must stay in step, or values land in the wrong
 * field.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table APP_DATA_KEY.
 */
public class AppDataKeyDao extends AbstractDao<AppDataKey, Long> {

    public static final String TABLENAME = "APP_DATA_KEY";

    /**
     * Properties of entity AppDataKey.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 match the column positions in the table and in the cursor. "_id" is the
         * primary key, so loads and deletes by key go through this column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Selected = new Property(2, Boolean.class, "selected", false, "SELECTED");
        public final static Property Rejected = new Property(3, Boolean.class, "rejected", false, "REJECTED");
        public final static Property Unresolved = new Property(4, Boolean.class, "unresolved", false, "UNRESOLVED");
        public final static Property LastSelected = new Property(5, Boolean.class, "lastSelected", false, "LAST_SELECTED");
    };

    public AppDataKeyDao(DaoConfig config) {
        super(config);
    }
    
    public AppDataKeyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'APP_DATA_KEY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'KEY' TEXT," + // 1: key
                "'SELECTED' INTEGER," + // 2: selected
                "'REJECTED' INTEGER," + // 3: rejected
                "'UNRESOLVED' INTEGER," + // 4: unresolved
                "'LAST_SELECTED' INTEGER);"); // 5: lastSelected
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'APP_DATA_KEY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AppDataKey entity) {
        // The statement is reused across entities, and a null field is skipped below rather than
        // bound. Clearing first makes such a column bind as NULL instead of keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // SQLite bind indexes start at 1, so each column's index is its Property ordinal plus
            // one. For example, Key has ordinal 1 and binds at 2.
            stmt.bindLong(1, id);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
 
        Boolean selected = entity.getSelected();
        if (selected != null) {
            // Booleans are stored as integers: true binds 1, false binds 0, and null leaves the
            // column NULL.
            stmt.bindLong(3, selected ? 1l: 0l);
        }
 
        Boolean rejected = entity.getRejected();
        if (rejected != null) {
            stmt.bindLong(4, rejected ? 1l: 0l);
        }
 
        Boolean unresolved = entity.getUnresolved();
        if (unresolved != null) {
            stmt.bindLong(5, unresolved ? 1l: 0l);
        }
 
        Boolean lastSelected = entity.getLastSelected();
        if (lastSelected != null) {
            stmt.bindLong(6, lastSelected ? 1l: 0l);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from column offset + 0; offset lets the entity's columns start partway
        // through a wider cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AppDataKey readEntity(Cursor cursor, int offset) {
        AppDataKey entity = new AppDataKey( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // selected
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // rejected
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // unresolved
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0 // lastSelected
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AppDataKey entity, int offset) {
        // Overwrites every field of the given instance, including with nulls, rather than merging
        // with what it held.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSelected(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setRejected(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setUnresolved(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setLastSelected(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AppDataKey entity, long rowId) {
        // Copies the new row id into the entity so that later update, delete or getKey calls find
        // the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AppDataKey entity) {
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
