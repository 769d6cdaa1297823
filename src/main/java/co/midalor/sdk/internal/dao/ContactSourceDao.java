/*
 * Maps ContactSource entities, each holding a source string and a user id string, to the
 * CONTACT_SOURCE table through greenDAO's AbstractDao. createTable and dropTable manage the
 * schema, bindValues writes an entity into a statement, and the read methods rebuild it from a
 * cursor row. All of them share the column order 0 _id, 1 SOURCE, 2 USER_ID. No session is kept,
 * so these entities have no relations and need no attach step.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table CONTACT_SOURCE.
 */
public class ContactSourceDao extends AbstractDao<ContactSource, Long> {

    public static final String TABLENAME = "CONTACT_SOURCE";

    /**
     * Properties of entity ContactSource.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 match the column positions in the table and in the cursor; "_id" is the
         * primary key used for loads and deletes by key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Source = new Property(1, String.class, "source", false, "SOURCE");
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
    };

    public ContactSourceDao(DaoConfig config) {
        super(config);
    }
    
    public ContactSourceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // USER_ID is plain TEXT with no foreign key, and no column is NOT NULL or UNIQUE. The
        // schema therefore ties no row to another table and allows repeated source and user pairs.
        db.execSQL("CREATE TABLE " + constraint + "'CONTACT_SOURCE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'SOURCE' TEXT," + // 1: source
                "'USER_ID' TEXT);"); // 2: userId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there does nothing instead of failing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONTACT_SOURCE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ContactSource entity) {
        // The statement is reused, and null fields are skipped below. Clearing makes those columns
        // bind NULL instead of the previous entity's values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String source = entity.getSource();
        if (source != null) {
            // The bind index is the ordinal plus one; for example, SOURCE has ordinal 1 and binds
            // at 2.
            stmt.bindString(2, source);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column offset + 0; offset lets the entity's columns start partway through a
        // wider cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ContactSource readEntity(Cursor cursor, int offset) {
        ContactSource entity = new ContactSource( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // source
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // userId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ContactSource entity, int offset) {
        // Overwrites all three fields of the given instance, setting a field to null wherever its
        // column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSource(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ContactSource entity, long rowId) {
        // Copies the new row id into the entity so that later update, delete or getKey calls find
        // the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ContactSource entity) {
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
