/*
 * Maps Follower objects to and from the FOLLOWER SQLite table for the greenDAO AbstractDao base
 * class. Writes go entity to bindValues to an SQLite statement, and the returned row id is copied
 * into the entity by updateKeyAfterInsert. Reads go from a cursor through readKey or one of the
 * readEntity methods. The nine columns must keep one order across createTable, the Property
 * ordinals, the bind indices and the cursor offsets; adding or moving a field means changing all
 * four together.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table FOLLOWER.
 */
public class FollowerDao extends AbstractDao<Follower, Long> {

    public static final String TABLENAME = "FOLLOWER";

    /**
     * Properties of entity Follower.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column position: it binds at ordinal plus one and is read at offset
         * plus ordinal, so Sources (8) binds at 9 and reads offset+8.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ListKey = new Property(1, String.class, "listKey", false, "LIST_KEY");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property RaveId = new Property(3, String.class, "raveId", false, "RAVE_ID");
        public final static Property Username = new Property(4, String.class, "username", false, "USERNAME");
        public final static Property DisplayName = new Property(5, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property Realname = new Property(6, String.class, "realname", false, "REALNAME");
        public final static Property PImageUrl = new Property(7, String.class, "pImageUrl", false, "P_IMAGE_URL");
        public final static Property Sources = new Property(8, String.class, "sources", false, "SOURCES");
    };

    public FollowerDao(DaoConfig config) {
        super(config);
    }
    
    public FollowerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Without IF NOT EXISTS, running this when the table already exists makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every non-key column is nullable TEXT, so any string field may be stored as null.
        db.execSQL("CREATE TABLE " + constraint + "'FOLLOWER' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'LIST_KEY' TEXT," + // 1: listKey
                "'TYPE' TEXT," + // 2: type
                "'RAVE_ID' TEXT," + // 3: raveId
                "'USERNAME' TEXT," + // 4: username
                "'DISPLAY_NAME' TEXT," + // 5: displayName
                "'REALNAME' TEXT," + // 6: realname
                "'P_IMAGE_URL' TEXT," + // 7: pImageUrl
                "'SOURCES' TEXT);"); // 8: sources
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FOLLOWER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Follower entity) {
        // Clearing first makes each null field below end up as SQL NULL instead of a value from an
        // earlier binding on this statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id unbound, so an insert lets SQLite assign the row id, which
            // updateKeyAfterInsert later copies back.
            stmt.bindLong(1, id);
        }
 
        String listKey = entity.getListKey();
        if (listKey != null) {
            // Bind index is ordinal plus one for every column: listKey (ordinal 1) binds at 2, and
            // so on up to sources at 9.
            stmt.bindString(2, listKey);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        String raveId = entity.getRaveId();
        if (raveId != null) {
            stmt.bindString(4, raveId);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(5, username);
        }
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(6, displayName);
        }
 
        String realname = entity.getRealname();
        if (realname != null) {
            stmt.bindString(7, realname);
        }
 
        String pImageUrl = entity.getPImageUrl();
        if (pImageUrl != null) {
            stmt.bindString(8, pImageUrl);
        }
 
        String sources = entity.getSources();
        if (sources != null) {
            stmt.bindString(9, sources);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, so callers must pass the index where this entity's
        // columns start in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Follower readEntity(Cursor cursor, int offset) {
        // Every column is checked with isNull first, so a NULL in the database becomes a null
        // field rather than a zero or an empty value.
        Follower entity = new Follower( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // listKey
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // raveId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // username
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // displayName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // realname
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // pImageUrl
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // sources
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Follower entity, int offset) {
        // Overwrites all nine fields, nulls included, so no value from the instance's previous row
        // survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setListKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRaveId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUsername(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDisplayName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRealname(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPImageUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSources(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Follower entity, long rowId) {
        // rowId comes from the SQLite insert; since _id is the row id, setting it makes the
        // entity's key match its stored row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Follower entity) {
        // A null entity, or one never inserted whose id is still null, both give a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true marks Follower instances as changeable, which fits the setters, the
        // in-place readEntity and the key written back after insert.
        return true;
    }

}
