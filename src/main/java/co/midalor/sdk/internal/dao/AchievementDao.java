/*
 * Maps Achievement objects to rows of the ACHIEVEMENT SQLite table through greenDAO's AbstractDao.
 * Four places describe the same nine columns and must change together: the ordinals in Properties,
 * the column order in createTable, the one-based bind positions in bindValues, and the zero-based
 * offsets in readEntity. On insert the entity's fields are bound, and updateKeyAfterInsert then
 * copies the new row id back into the object. A query built once and cloned per thread returns
 * every achievement that carries a given user id.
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
 * DAO for table ACHIEVEMENT.
 */
public class AchievementDao extends AbstractDao<Achievement, Long> {

    /**
     * The same name is also written literally inside the createTable and dropTable SQL, so a
     * rename must touch all three.
     */
    public static final String TABLENAME = "ACHIEVEMENT";

    /**
     * Properties of entity Achievement.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the zero-based column position that readEntity reads at offset
         * plus that number. The true flag marks _id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Key = new Property(2, String.class, "key", false, "KEY");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public final static Property Sorter = new Property(5, Integer.class, "sorter", false, "SORTER");
        /**
         * Stored as INTEGER 1 or 0. The conversion happens in bindValues and readEntity.
         */
        public final static Property Unlocked = new Property(6, Boolean.class, "unlocked", false, "UNLOCKED");
        public final static Property ImageUrl = new Property(7, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property UserId = new Property(8, Long.class, "userId", false, "USER_ID");
    };

    /**
     * Built lazily on the first relationship lookup and reused afterwards. Each thread works on
     * its own copy obtained with forCurrentThread.
     */
    private Query<Achievement> user_AchievementListQuery;

    public AchievementDao(DaoConfig config) {
        super(config);
    }
    
    public AchievementDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, the statement becomes CREATE TABLE IF NOT EXISTS 'ACHIEVEMENT'
        // ..., so running it against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because _id is declared INTEGER PRIMARY KEY, SQLite assigns it a row id when an insert
        // leaves it NULL. This is the value later written back by updateKeyAfterInsert.
        db.execSQL("CREATE TABLE " + constraint + "'ACHIEVEMENT' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UUID' TEXT," + // 1: uuid
                "'KEY' TEXT," + // 2: key
                "'NAME' TEXT," + // 3: name
                "'DESCRIPTION' TEXT," + // 4: description
                "'SORTER' INTEGER," + // 5: sorter
                "'UNLOCKED' INTEGER," + // 6: unlocked
                "'IMAGE_URL' TEXT," + // 7: imageUrl
                "'USER_ID' INTEGER);"); // 8: userId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // When ifExists is false and the table is missing, execSQL raises an SQLite error instead
        // of doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ACHIEVEMENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Achievement entity) {
        // The statement object is reused across inserts. Clearing its bindings first means a null
        // field stays unbound and is stored as NULL, rather than keeping the value bound for the
        // previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind positions are one-based, so each column binds at its Property ordinal plus one.
            // For example, _id (ordinal 0) binds at 1 and USER_ID (ordinal 8) binds at 9.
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
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }
 
        Integer sorter = entity.getSorter();
        if (sorter != null) {
            stmt.bindLong(6, sorter);
        }
 
        Boolean unlocked = entity.getUnlocked();
        if (unlocked != null) {
            // True binds 1 and false binds 0. A null Boolean skips the bind, so the column stores
            // NULL.
            stmt.bindLong(7, unlocked ? 1l: 0l);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(8, imageUrl);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(9, userId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first of this entity's columns, which start at offset in the
        // cursor row. With offset 0 this is simply column _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Achievement readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first so an absent value comes back as null instead of
        // a default. The unlocked flag treats any nonzero stored value as true; for example, 1 or
        // 2 reads true and 0 reads false.
        Achievement entity = new Achievement( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // key
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // sorter
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // unlocked
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // imageUrl
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // userId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Achievement entity, int offset) {
        // Refills an existing object in place using the same offsets as the constructor form.
        // Every field is overwritten, including with null when the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSorter(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setUnlocked(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setImageUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUserId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Achievement entity, long rowId) {
        // rowId is the id SQLite assigned to the new row. Storing it on the entity lets a later
        // update or delete of the same object address that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Achievement entity) {
        // A null entity yields a null key instead of throwing.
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
    
    /** Internal query to resolve the "achievementList" to-many relationship of User. */
    public List<Achievement> _queryUser_AchievementList(Long userId) {
        // The lock ensures that threads arriving together on first use build the shared query only
        // once.
        synchronized (this) {
            if (user_AchievementListQuery == null) {
                QueryBuilder<Achievement> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0 in the WHERE clause. The actual user id is
                // set on each call below.
                queryBuilder.where(Properties.UserId.eq(null));
                user_AchievementListQuery = queryBuilder.build();
            }
        }
        // Setting a parameter on the shared query would race other threads, so each thread works
        // on its own copy.
        Query<Achievement> query = user_AchievementListQuery.forCurrentThread();
        // Rows are matched on USER_ID equal to this value. For example, 7 returns every
        // achievement stored with USER_ID 7, in whatever order the query yields them.
        query.setParameter(0, userId);
        return query.list();
    }

}
