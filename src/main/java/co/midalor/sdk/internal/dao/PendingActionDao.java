/*
 * Stores PendingAction objects in the PENDING_ACTION SQLite table through greenDAO's AbstractDao,
 * keyed by _id. bindValues writes the id, the action bytes as a BLOB and the sent flag as 0 or 1
 * into insert and update statements, and the readEntity methods read them back in the same column
 * order. updateKeyAfterInsert puts the id SQLite assigned into the entity. It keeps no DaoSession
 * and does not override attachEntity, since PendingAction has no relations and no delete, update
 * or refresh methods of its own.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table PENDING_ACTION.
 */
public class PendingActionDao extends AbstractDao<PendingAction, Long> {

    public static final String TABLENAME = "PENDING_ACTION";

    /**
     * Properties of entity PendingAction.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0, 1 and 2 match the createTable columns, the bind indexes 1 to 3 and the
         * cursor offsets 0 to 2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Action = new Property(1, byte[].class, "action", false, "ACTION");
        public final static Property Sent = new Property(2, Boolean.class, "sent", false, "SENT");
    };

    public PendingActionDao(DaoConfig config) {
        super(config);
    }
    
    public PendingActionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'PENDING_ACTION' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ACTION' BLOB," + // 1: action
                "'SENT' INTEGER);"); // 2: sent
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PENDING_ACTION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PendingAction entity) {
        // Clears the reused statement so that a null action or sent value is written as SQL NULL
        // rather than as the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        byte[] action = entity.getAction();
        if (action != null) {
            stmt.bindBlob(2, action);
        }
 
        Boolean sent = entity.getSent();
        if (sent != null) {
            // A null sent value stays NULL in the column and reads back as null, which is distinct
            // from false, stored as 0.
            stmt.bindLong(3, sent ? 1l: 0l);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PendingAction readEntity(Cursor cursor, int offset) {
        PendingAction entity = new PendingAction( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1), // action
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0 // sent
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PendingAction entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAction(cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1));
        entity.setSent(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PendingAction entity, long rowId) {
        // Gives the entity the row id SQLite assigned, so a PendingAction inserted with a null id
        // can afterwards be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PendingAction entity) {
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
