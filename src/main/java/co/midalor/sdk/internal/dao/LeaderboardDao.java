/*
 * Maps Leaderboard objects to the LEADERBOARD table through greenDAO's AbstractDao, keyed by the
 * Long rowid. createTable and dropTable manage the schema. The base class calls bindValues when
 * writing and readKey and readEntity when loading, and updateKeyAfterInsert copies a new rowid
 * onto its object. Besides the shared thirteen-column order (ordinal n, bind index n + 1, cursor
 * column offset + n), these methods perform three type conversions. Integer fields are bound with
 * bindLong and read with getInt, isAsc is stored as 0 or 1, and highScoreTimestamp is stored as a
 * millisecond count.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table LEADERBOARD.
 */
public class LeaderboardDao extends AbstractDao<Leaderboard, Long> {

    /**
     * createTable and dropTable write this name as a literal, so all three must change together.
     */
    public static final String TABLENAME = "LEADERBOARD";

    /**
     * Properties of entity Leaderboard.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position that createTable, bindValues and readEntity
         * rely on. Id is the only property with the primary-key flag set.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Description = new Property(3, String.class, "description", false, "DESCRIPTION");
        public final static Property Sorter = new Property(4, Integer.class, "sorter", false, "SORTER");
        public final static Property HighScore = new Property(5, Integer.class, "highScore", false, "HIGH_SCORE");
        public final static Property GlobalPosition = new Property(6, Integer.class, "globalPosition", false, "GLOBAL_POSITION");
        public final static Property ContactsPosition = new Property(7, Integer.class, "contactsPosition", false, "CONTACTS_POSITION");
        public final static Property Entries = new Property(8, Integer.class, "entries", false, "ENTRIES");
        /**
         * Declared Boolean, but stored in an INTEGER column as 1 for true and 0 otherwise.
         */
        public final static Property IsAsc = new Property(9, Boolean.class, "isAsc", false, "IS_ASC");
        /**
         * Declared as java.util.Date, but the HIGH_SCORE_TIMESTAMP column holds a plain INTEGER of
         * milliseconds since the epoch.
         */
        public final static Property HighScoreTimestamp = new Property(10, java.util.Date.class, "highScoreTimestamp", false, "HIGH_SCORE_TIMESTAMP");
        public final static Property Version = new Property(11, Integer.class, "version", false, "VERSION");
        public final static Property LatestVersion = new Property(12, Integer.class, "latestVersion", false, "LATEST_VERSION");
    };

    public LeaderboardDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the session to AbstractDao along with the config; neither constructor does anything
     * else.
     */
    public LeaderboardDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An empty prefix makes execSQL throw if LEADERBOARD already exists, while "IF NOT EXISTS
        // " leaves an existing table alone.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The Integer, Boolean and Date fields all use INTEGER columns. IS_ASC is the only column
        // with a NOT NULL constraint, which is why bindValues binds it on every call.
        db.execSQL("CREATE TABLE " + constraint + "'LEADERBOARD' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'KEY' TEXT," + // 1: key
                "'NAME' TEXT," + // 2: name
                "'DESCRIPTION' TEXT," + // 3: description
                "'SORTER' INTEGER," + // 4: sorter
                "'HIGH_SCORE' INTEGER," + // 5: highScore
                "'GLOBAL_POSITION' INTEGER," + // 6: globalPosition
                "'CONTACTS_POSITION' INTEGER," + // 7: contactsPosition
                "'ENTRIES' INTEGER," + // 8: entries
                "'IS_ASC' INTEGER NOT NULL DEFAULT 0," + // 9: isAsc
                "'HIGH_SCORE_TIMESTAMP' INTEGER," + // 10: highScoreTimestamp
                "'VERSION' INTEGER," + // 11: version
                "'LATEST_VERSION' INTEGER);"); // 12: latestVersion
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // When ifExists is false, a missing table causes execSQL to throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LEADERBOARD'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Leaderboard entity) {
        // Statements can be reused, so the old bindings are removed first. Skipped null fields
        // then become NULL instead of keeping the previous entity's values.
        stmt.clearBindings();
 
        // A null id is left unbound so that SQLite assigns the rowid, which updateKeyAfterInsert
        // then stores on the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
 
        Integer sorter = entity.getSorter();
        if (sorter != null) {
            // The Integer is widened to long for bindLong, so no value can be lost on write. Bind
            // indexes run one above the ordinals, so sorter (ordinal 4) binds at 5.
            stmt.bindLong(5, sorter);
        }
 
        Integer highScore = entity.getHighScore();
        if (highScore != null) {
            stmt.bindLong(6, highScore);
        }
 
        Integer globalPosition = entity.getGlobalPosition();
        if (globalPosition != null) {
            stmt.bindLong(7, globalPosition);
        }
 
        Integer contactsPosition = entity.getContactsPosition();
        if (contactsPosition != null) {
            stmt.bindLong(8, contactsPosition);
        }
 
        Integer entries = entity.getEntries();
        if (entries != null) {
            stmt.bindLong(9, entries);
        }
 
        // Only a true value gives 1. The && short-circuits before unboxing, so a null isAsc does
        // not throw, and it reads back as false.
        Boolean isAsc = entity.getIsAsc();
        // IS_ASC is NOT NULL (schema 34 added it with DEFAULT 0), so an unset value is stored as 0.
        stmt.bindLong(10, isAsc != null && isAsc ? 1l: 0l);
 
        java.util.Date highScoreTimestamp = entity.getHighScoreTimestamp();
        if (highScoreTimestamp != null) {
            // Stores milliseconds since the epoch from getTime(). For example, a Date 1500 ms past
            // the epoch is saved as 1500, and readEntity rebuilds it with new Date(1500).
            stmt.bindLong(11, highScoreTimestamp.getTime());
        }
 
        Integer version = entity.getVersion();
        if (version != null) {
            stmt.bindLong(12, version);
        }
 
        Integer latestVersion = entity.getLatestVersion();
        if (latestVersion != null) {
            stmt.bindLong(13, latestVersion);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first of this table's columns at offset; a NULL value gives null
        // instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Leaderboard readEntity(Cursor cursor, int offset) {
        // IS_ASC is read without an isNull check because the column cannot hold NULL, and any
        // nonzero value is taken as true. Every other column is null-checked, and
        // HIGH_SCORE_TIMESTAMP is turned back into a Date.
        Leaderboard entity = new Leaderboard( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // description
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // sorter
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // highScore
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // globalPosition
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // contactsPosition
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // entries
            cursor.getShort(offset + 9) != 0, // isAsc
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // highScoreTimestamp
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // version
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12) // latestVersion
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Leaderboard entity, int offset) {
        // Refreshes all thirteen fields of an existing object in place, with NULL columns becoming
        // null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSorter(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setHighScore(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setGlobalPosition(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setContactsPosition(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setEntries(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        // The field is always given a non-null Boolean here, even if the object held null before
        // the read.
        entity.setIsAsc(cursor.getShort(offset + 9) != 0);
        // A NULL column leaves the timestamp null. Otherwise a fresh Date is built from the stored
        // milliseconds.
        entity.setHighScoreTimestamp(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        entity.setVersion(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setLatestVersion(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Leaderboard entity, long rowId) {
        // Records the rowid SQLite reported. For example, inserting with a null id into an empty
        // table gives rowId 1, so getId() then returns 1.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Leaderboard entity) {
        // Returns null for a null entity and for one not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Always returns true, letting the base class change existing Leaderboard objects:
        // updateKeyAfterInsert sets the id, and the in-place readEntity reloads the fields.
        return true;
    }

}
