/*
 * Maps UserApplication objects to the USER_APPLICATION table. It creates and drops the table,
 * binds an entity's three fields into a prepared statement for writes, and builds entities back
 * from cursor rows. Column positions are fixed by the Properties ordinals, 0 for _id, 1 for
 * USER_ID and 2 for APPLICATION_UUID, and the create, bind and read methods all rely on that
 * order. It also answers User.getUserApplications by returning the rows whose USER_ID equals a
 * given user row id, using a query that is built once and then reused.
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
 * DAO for table USER_APPLICATION.
 */
public class UserApplicationDao extends AbstractDao<UserApplication, Long> {

    public static final String TABLENAME = "USER_APPLICATION";

    /**
     * Properties of entity UserApplication.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position. bindValues uses that position plus one
         * because statement binds are one-based, while readEntity adds it to the cursor offset.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, Long.class, "userId", false, "USER_ID");
        public final static Property ApplicationUuid = new Property(2, String.class, "applicationUuid", false, "APPLICATION_UUID");
    };

    /**
     * Built on first use by _queryUser_UserApplications and reused afterwards; creation is guarded
     * by synchronizing on this DAO.
     */
    private Query<UserApplication> user_UserApplicationsQuery;

    public UserApplicationDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Unlike UserDao, this constructor keeps no session reference, and there is no attachEntity
     * override, so UserApplication objects get no session.
     */
    public UserApplicationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running this against an existing table does nothing instead of
        // failing with an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // USER_ID is a plain INTEGER with no REFERENCES clause, so a link to a USER row exists
        // only as a matching value.
        db.execSQL("CREATE TABLE " + constraint + "'USER_APPLICATION' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' INTEGER," + // 1: userId
                "'APPLICATION_UUID' TEXT);"); // 2: applicationUuid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_APPLICATION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserApplication entity) {
        // The statement can be reused from entity to entity, and null fields are skipped below.
        // Clearing first makes a null field write NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }
 
        String applicationUuid = entity.getApplicationUuid();
        if (applicationUuid != null) {
            stmt.bindString(3, applicationUuid);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset+0 is _id, and a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserApplication readEntity(Cursor cursor, int offset) {
        // offset is where this table's columns begin in the cursor. With offset 0 it reads a plain
        // row; with a larger offset it reads this table's part of a wider row.
        UserApplication entity = new UserApplication( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // applicationUuid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserApplication entity, int offset) {
        // Fills an existing object in place rather than creating one. Every field is overwritten,
        // and a NULL column clears its field.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setApplicationUuid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserApplication entity, long rowId) {
        // Because _id is declared INTEGER PRIMARY KEY it is the SQLite rowid, so the id returned
        // by the insert becomes the entity's key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserApplication entity) {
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
    
    /** Internal query to resolve the "userApplications" to-many relationship of User. */
    public List<UserApplication> _queryUser_UserApplications(Long userId) {
        synchronized (this) {
            // The query is created once per DAO. Holding the lock makes concurrent first callers
            // build it only once.
            if (user_UserApplicationsQuery == null) {
                QueryBuilder<UserApplication> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the real user id is set on each call below.
                queryBuilder.where(Properties.UserId.eq(null));
                user_UserApplicationsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy of the query, so setting the parameter
        // here cannot change a query another thread is running.
        Query<UserApplication> query = user_UserApplicationsQuery.forCurrentThread();
        query.setParameter(0, userId);
        // For example, userId 7 returns every row whose USER_ID is 7, or an empty list if there is
        // none.
        return query.list();
    }

}
