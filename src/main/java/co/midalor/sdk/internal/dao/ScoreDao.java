/*
 * Stores Score objects in the SCORE SQLite table through greenDAO's AbstractDao and serves the
 * lookup behind LeaderboardView.getScoreList. bindValues and the readEntity methods move the seven
 * fields between entity and row in Properties ordinal order, and updateKeyAfterInsert gives an
 * inserted score its new _id. _queryLeaderboardView_ScoreList builds one query on first use and
 * reuses it for every later call, binding the view id each time. It returns the scores whose
 * LEADERBOARD_VIEW_ID equals that id.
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
 * DAO for table SCORE.
 */
public class ScoreDao extends AbstractDao<Score, Long> {

    public static final String TABLENAME = "SCORE";

    /**
     * Properties of entity Score.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserUuid = new Property(1, String.class, "userUuid", false, "USER_UUID");
        public final static Property UserDisplayName = new Property(2, String.class, "userDisplayName", false, "USER_DISPLAY_NAME");
        public final static Property UserProfileImageUrl = new Property(3, String.class, "userProfileImageUrl", false, "USER_PROFILE_IMAGE_URL");
        public final static Property Score = new Property(4, Integer.class, "score", false, "SCORE");
        public final static Property Position = new Property(5, Integer.class, "position", false, "POSITION");
        /**
         * Ordinals 0 to 6 must match the createTable columns, the bind indexes 1 to 7 and the
         * cursor offsets; LeaderboardViewId is also the property the scoreList query filters on.
         */
        public final static Property LeaderboardViewId = new Property(6, Long.class, "leaderboardViewId", false, "LEADERBOARD_VIEW_ID");
    };

    /**
     * Built lazily under the DAO's lock and then reused. It holds a placeholder parameter that
     * each call rebinds on a copy for the calling thread.
     */
    private Query<Score> leaderboardView_ScoreListQuery;

    public ScoreDao(DaoConfig config) {
        super(config);
    }
    
    public ScoreDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // LEADERBOARD_VIEW_ID is a plain INTEGER with no REFERENCES clause, so deleting a
        // LEADERBOARD_VIEW row leaves its SCORE rows in place.
        db.execSQL("CREATE TABLE " + constraint + "'SCORE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_UUID' TEXT," + // 1: userUuid
                "'USER_DISPLAY_NAME' TEXT," + // 2: userDisplayName
                "'USER_PROFILE_IMAGE_URL' TEXT," + // 3: userProfileImageUrl
                "'SCORE' INTEGER," + // 4: score
                "'POSITION' INTEGER," + // 5: position
                "'LEADERBOARD_VIEW_ID' INTEGER);"); // 6: leaderboardViewId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SCORE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Score entity) {
        // The statement is reused, so clearing it first makes every null field go in as SQL NULL
        // rather than as the previous score's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userUuid = entity.getUserUuid();
        if (userUuid != null) {
            stmt.bindString(2, userUuid);
        }
 
        String userDisplayName = entity.getUserDisplayName();
        if (userDisplayName != null) {
            stmt.bindString(3, userDisplayName);
        }
 
        String userProfileImageUrl = entity.getUserProfileImageUrl();
        if (userProfileImageUrl != null) {
            stmt.bindString(4, userProfileImageUrl);
        }
 
        Integer score = entity.getScore();
        if (score != null) {
            stmt.bindLong(5, score);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(6, position);
        }
 
        Long leaderboardViewId = entity.getLeaderboardViewId();
        if (leaderboardViewId != null) {
            // A null leaderboardViewId is stored as NULL. Such a score matches no view's
            // scoreList, since SQL never treats NULL as equal to a bound id.
            stmt.bindLong(7, leaderboardViewId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Score readEntity(Cursor cursor, int offset) {
        // isNull is checked before each getInt or getLong, so a NULL score or position stays null
        // instead of becoming 0.
        Score entity = new Score( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userUuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userDisplayName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userProfileImageUrl
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // score
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // position
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // leaderboardViewId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Score entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserDisplayName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserProfileImageUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setScore(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setPosition(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setLeaderboardViewId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Score entity, long rowId) {
        // Gives an inserted score the row id SQLite used as its _id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Score entity) {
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
    
    /** Internal query to resolve the "scoreList" to-many relationship of LeaderboardView. */
    public List<Score> _queryLeaderboardView_ScoreList(Long leaderboardViewId) {
        // The check and the build happen together under the lock, so two threads cannot both build
        // and assign the query.
        synchronized (this) {
            if (leaderboardView_ScoreListQuery == null) {
                QueryBuilder<Score> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the real id is bound by setParameter below
                // on every call.
                queryBuilder.where(Properties.LeaderboardViewId.eq(null));
                leaderboardView_ScoreListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives the calling thread its own copy, so setting the parameter here
        // cannot change the id another thread's call is using.
        Query<Score> query = leaderboardView_ScoreListQuery.forCurrentThread();
        query.setParameter(0, leaderboardViewId);
        // No order is set, so the list comes back in whatever order SQLite returns, and a null or
        // unknown id gives an empty list. LeaderboardView caches the result, so scores saved later
        // show up only after resetScoreList.
        return query.list();
    }

}
