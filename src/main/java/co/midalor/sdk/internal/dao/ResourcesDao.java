/*
 * Stores Resources objects in the RESOURCES SQLite table through greenDAO's AbstractDao, keyed by
 * _id, with both URL fields kept as TEXT. bindValues and the two readEntity methods move the three
 * fields between entity and row in the column order given by the Properties ordinals.
 * updateKeyAfterInsert copies the id SQLite assigned back into the entity. It keeps no DaoSession,
 * since Resources has no relations.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table RESOURCES.
 */
public class ResourcesDao extends AbstractDao<Resources, Long> {

    public static final String TABLENAME = "RESOURCES";

    /**
     * Properties of entity Resources.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 must stay in step with the createTable columns, the bind indexes 1 to 3
         * and the cursor offsets 0 to 2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PromoImageUrl = new Property(1, String.class, "promoImageUrl", false, "PROMO_IMAGE_URL");
        public final static Property SmapleImageUrls = new Property(2, String.class, "smapleImageUrls", false, "SMAPLE_IMAGE_URLS");
    };

    public ResourcesDao(DaoConfig config) {
        super(config);
    }
    
    public ResourcesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, calling this when RESOURCES already exists makes SQLite fail the
        // statement instead of leaving the table as it is.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'RESOURCES' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'PROMO_IMAGE_URL' TEXT," + // 1: promoImageUrl
                "'SMAPLE_IMAGE_URLS' TEXT);"); // 2: smapleImageUrls
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RESOURCES'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Resources entity) {
        // The statement is reused, so clearing it first makes a null URL field go in as SQL NULL
        // rather than as the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String promoImageUrl = entity.getPromoImageUrl();
        if (promoImageUrl != null) {
            stmt.bindString(2, promoImageUrl);
        }
 
        String smapleImageUrls = entity.getSmapleImageUrls();
        if (smapleImageUrls != null) {
            // Whatever text the field holds is stored as is, with no parsing or checking of the
            // URLs.
            stmt.bindString(3, smapleImageUrls);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset locates this entity's first column in the cursor; a NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Resources readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull before it is read, so NULL columns become null
        // fields.
        Resources entity = new Resources( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // promoImageUrl
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // smapleImageUrls
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Resources entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPromoImageUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSmapleImageUrls(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Resources entity, long rowId) {
        // Sets the entity's id to the row id SQLite used, so a Resources inserted with a null id
        // can later be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Resources entity) {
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
