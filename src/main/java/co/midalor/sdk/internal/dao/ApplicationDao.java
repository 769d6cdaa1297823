/*
 * Maps Application entities to the APPLICATION table through greenDAO's AbstractDao. Unlike the
 * DAOs for plain tables, it keeps the session and hands it to every entity it attaches. That lets
 * each entity resolve its Resources link and call its own delete, update and refresh. Schema,
 * binding and reading follow one shared column order: Properties ordinal, CREATE TABLE position,
 * bind index minus one and cursor offset must agree.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table APPLICATION.
 */
public class ApplicationDao extends AbstractDao<Application, Long> {

    public static final String TABLENAME = "APPLICATION";

    /**
     * Properties of entity Application.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * ResId holds the _id of a RESOURCES row; Application.getResources loads through it. The
         * schema declares no foreign key, so the database does not check that the row exists.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property ImageUrl = new Property(3, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property TwitterHandle = new Property(4, String.class, "twitterHandle", false, "TWITTER_HANDLE");
        public final static Property FacebookObjectId = new Property(5, String.class, "facebookObjectId", false, "FACEBOOK_OBJECT_ID");
        public final static Property ResId = new Property(6, Long.class, "resId", false, "RES_ID");
    };

    /**
     * Stays null when the one-argument constructor is used; entities attached by such a DAO get a
     * null session and stay detached.
     */
    private DaoSession daoSession;

    public ApplicationDao(DaoConfig config) {
        super(config);
    }
    
    public ApplicationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept here because attachEntity passes it to every entity this DAO attaches.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column has NOT NULL or UNIQUE, so any field, UUID included, may be null or repeated
        // across rows.
        db.execSQL("CREATE TABLE " + constraint + "'APPLICATION' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UUID' TEXT," + // 1: uuid
                "'NAME' TEXT," + // 2: name
                "'IMAGE_URL' TEXT," + // 3: imageUrl
                "'TWITTER_HANDLE' TEXT," + // 4: twitterHandle
                "'FACEBOOK_OBJECT_ID' TEXT," + // 5: facebookObjectId
                "'RES_ID' INTEGER);"); // 6: resId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'APPLICATION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Application entity) {
        // The statement is reused, and null fields are skipped below. Clearing makes those columns
        // bind NULL instead of the previous entity's values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(4, imageUrl);
        }
 
        String twitterHandle = entity.getTwitterHandle();
        if (twitterHandle != null) {
            stmt.bindString(5, twitterHandle);
        }
 
        String facebookObjectId = entity.getFacebookObjectId();
        if (facebookObjectId != null) {
            stmt.bindString(6, facebookObjectId);
        }
 
        Long resId = entity.getResId();
        if (resId != null) {
            // A null resId leaves RES_ID NULL. Bind index 7 is resId's ordinal 6 plus one.
            stmt.bindLong(7, resId);
        }
    }

    @Override
    protected void attachEntity(Application entity) {
        // greenDAO calls this when an entity passes through this DAO, for example on load or
        // insert. Giving it the session here is what lets Application.getResources and its delete,
        // update and refresh work.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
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
    public Application readEntity(Cursor cursor, int offset) {
        Application entity = new Application( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // imageUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // twitterHandle
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // facebookObjectId
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // resId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Application entity, int offset) {
        // Overwrites every field. The cached Resources is left alone, so if resId changes here,
        // the next getResources sees the mismatch and reloads.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImageUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTwitterHandle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFacebookObjectId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setResId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Application entity, long rowId) {
        // Copies the new row id into the entity so that later update, delete or getKey calls find
        // the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Application entity) {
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
