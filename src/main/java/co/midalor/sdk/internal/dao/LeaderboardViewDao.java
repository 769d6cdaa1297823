/*
 * Maps LeaderboardView objects to rows of the LEADERBOARD_VIEW SQLite table through greenDAO's
 * AbstractDao, keyed by the Long id in the _id column. createTable and dropTable manage the
 * schema. bindValues writes an entity's ten fields into an insert or update statement, and the two
 * readEntity methods rebuild them from a cursor; both use the column order given by the Properties
 * ordinals. After an insert, updateKeyAfterInsert copies the new row id into the entity.
 * attachEntity hands the DaoSession to each attached entity, so its score list and its delete,
 * update and refresh calls can reach the database.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table LEADERBOARD_VIEW.
 */
public class LeaderboardViewDao extends AbstractDao<LeaderboardView, Long> {

    public static final String TABLENAME = "LEADERBOARD_VIEW";

    /**
     * Properties of entity LeaderboardView.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 9 must match the column order in createTable, the 1-based bind indexes in
         * bindValues (ordinal plus one) and the cursor offsets in readEntity, so adding a column
         * means changing all four together.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LeaderboardKey = new Property(1, String.class, "leaderboardKey", false, "LEADERBOARD_KEY");
        public final static Property QPage = new Property(2, Integer.class, "qPage", false, "Q_PAGE");
        public final static Property QPageSize = new Property(3, Integer.class, "qPageSize", false, "Q_PAGE_SIZE");
        public final static Property QUserUuid = new Property(4, String.class, "qUserUuid", false, "Q_USER_UUID");
        public final static Property QScore = new Property(5, Integer.class, "qScore", false, "Q_SCORE");
        public final static Property QAdjacent = new Property(6, Integer.class, "qAdjacent", false, "Q_ADJACENT");
        public final static Property QIsFriends = new Property(7, Boolean.class, "qIsFriends", false, "Q_IS_FRIENDS");
        public final static Property QVersion = new Property(8, Integer.class, "qVersion", false, "Q_VERSION");
        public final static Property LatestVersion = new Property(9, Integer.class, "latestVersion", false, "LATEST_VERSION");
    };

    /**
     * Set only by the two-argument constructor. With the one-argument constructor it stays null,
     * attachEntity then passes null to each entity, and that entity's getScoreList, delete, update
     * and refresh throw DaoException.
     */
    private DaoSession daoSession;

    public LeaderboardViewDao(DaoConfig config) {
        super(config);
    }
    
    public LeaderboardViewDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so SQLite uses it as the row id and assigns one when an
        // insert leaves it null. Q_IS_FRIENDS holds the boolean as 0 or 1.
        db.execSQL("CREATE TABLE " + constraint + "'LEADERBOARD_VIEW' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'LEADERBOARD_KEY' TEXT," + // 1: leaderboardKey
                "'Q_PAGE' INTEGER," + // 2: qPage
                "'Q_PAGE_SIZE' INTEGER," + // 3: qPageSize
                "'Q_USER_UUID' TEXT," + // 4: qUserUuid
                "'Q_SCORE' INTEGER," + // 5: qScore
                "'Q_ADJACENT' INTEGER," + // 6: qAdjacent
                "'Q_IS_FRIENDS' INTEGER," + // 7: qIsFriends
                "'Q_VERSION' INTEGER," + // 8: qVersion
                "'LATEST_VERSION' INTEGER);"); // 9: latestVersion
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LEADERBOARD_VIEW'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LeaderboardView entity) {
        // The statement is reused, so it must be cleared first: a null field is simply not bound,
        // and without the clear it would keep the previous entity's value instead of becoming SQL
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String leaderboardKey = entity.getLeaderboardKey();
        if (leaderboardKey != null) {
            stmt.bindString(2, leaderboardKey);
        }
 
        Integer qPage = entity.getQPage();
        if (qPage != null) {
            stmt.bindLong(3, qPage);
        }
 
        Integer qPageSize = entity.getQPageSize();
        if (qPageSize != null) {
            stmt.bindLong(4, qPageSize);
        }
 
        String qUserUuid = entity.getQUserUuid();
        if (qUserUuid != null) {
            stmt.bindString(5, qUserUuid);
        }
 
        Integer qScore = entity.getQScore();
        if (qScore != null) {
            stmt.bindLong(6, qScore);
        }
 
        Integer qAdjacent = entity.getQAdjacent();
        if (qAdjacent != null) {
            stmt.bindLong(7, qAdjacent);
        }
 
        Boolean qIsFriends = entity.getQIsFriends();
        if (qIsFriends != null) {
            // true is stored as 1 and false as 0; readEntity turns any nonzero value back into
            // true.
            stmt.bindLong(8, qIsFriends ? 1l: 0l);
        }
 
        Integer qVersion = entity.getQVersion();
        if (qVersion != null) {
            stmt.bindLong(9, qVersion);
        }
 
        Integer latestVersion = entity.getLatestVersion();
        if (latestVersion != null) {
            stmt.bindLong(10, latestVersion);
        }
    }

    @Override
    protected void attachEntity(LeaderboardView entity) {
        super.attachEntity(entity);
        // Runs for each entity this DAO attaches, so loaded or inserted views get a session and
        // can resolve getScoreList lazily.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, which is nonzero when
        // the row is part of a wider result. A NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LeaderboardView readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, because getInt or getLong would turn NULL into
        // 0 and lose the difference between a missing value and a zero.
        LeaderboardView entity = new LeaderboardView( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // leaderboardKey
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // qPage
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // qPageSize
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // qUserUuid
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // qScore
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // qAdjacent
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // qIsFriends
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // qVersion
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9) // latestVersion
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LeaderboardView entity, int offset) {
        // Fills an existing instance in place, so every field is overwritten, including with null
        // where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLeaderboardKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setQPage(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setQPageSize(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setQUserUuid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setQScore(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setQAdjacent(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setQIsFriends(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setQVersion(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setLatestVersion(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(LeaderboardView entity, long rowId) {
        // rowId is the id SQLite stored the row under. When the entity's id was null, this is the
        // key SQLite chose, usually one more than the largest existing _id, e.g. 42 after 41.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(LeaderboardView entity) {
        // Both a null entity and an entity never inserted give null.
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
