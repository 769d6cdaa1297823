/*
 * Entity for one APPLICATION row with a to-one link to a Resources row through resId. Once
 * ApplicationDao attaches it, the entity keeps the session and its own DAO. With them,
 * getResources can lazily load the linked Resources, and delete, update and refresh can act on the
 * entity directly. An entity that has no session throws DaoException from those calls.
 */
package co.midalor.sdk.internal.dao;

import de.greenrobot.dao.DaoException;

/**
 * An application (game), such as a recommended one, with its promotional resources (resId). Entity
 * mapped to table APPLICATION.
 */
public class Application {

    private Long id;
    private String uuid;
    private String name;
    private String imageUrl;
    private String twitterHandle;
    private String facebookObjectId;
    private Long resId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ApplicationDao myDao;

    private Resources resources;
    /**
     * The resId value that resources was last loaded or set for, or null before the first resolve.
     * getResources compares it with resId to tell whether the cache is still valid.
     */
    private Long resources__resolvedKey;

    public Application() {
    }

    public Application(Long id) {
        this.id = id;
    }

    public Application(Long id, String uuid, String name, String imageUrl, String twitterHandle, String facebookObjectId, Long resId) {
        this.id = id;
        this.uuid = uuid;
        this.name = name;
        this.imageUrl = imageUrl;
        this.twitterHandle = twitterHandle;
        this.facebookObjectId = facebookObjectId;
        this.resId = resId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null clears myDao as well, which detaches the entity from delete, update and
        // refresh.
        myDao = daoSession != null ? daoSession.getApplicationDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTwitterHandle() {
        return twitterHandle;
    }

    public void setTwitterHandle(String twitterHandle) {
        this.twitterHandle = twitterHandle;
    }

    public String getFacebookObjectId() {
        return facebookObjectId;
    }

    public void setFacebookObjectId(String facebookObjectId) {
        this.facebookObjectId = facebookObjectId;
    }

    public Long getResId() {
        return resId;
    }

    public void setResId(Long resId) {
        this.resId = resId;
    }

    /** To-one relationship, resolved on first access. */
    public Resources getResources() {
        Long __key = this.resId;
        // Reloads when nothing has been resolved yet or when resId changed since the last load.
        // For example, after resolving for 5 and then calling setResId(7), the next call loads row
        // 7. An unchanged resId returns the cached object with no database access.
        if (resources__resolvedKey == null || !resources__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ResourcesDao targetDao = daoSession.getResourcesDao();
            // The load runs outside the lock, and only the two assignments are synchronized, so
            // resources and resources__resolvedKey are always updated together.
            Resources resourcesNew = targetDao.load(__key);
            synchronized (this) {
                resources = resourcesNew;
                resources__resolvedKey = __key;
            }
        }
        return resources;
    }

    public void setResources(Resources resources) {
        synchronized (this) {
            this.resources = resources;
            // Setting the object also rewrites resId and marks it resolved, so the next
            // getResources returns this object without a load; passing null clears both.
            resId = resources == null ? null : resources.getId();
            resources__resolvedKey = resId;
        }
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // delete, update and refresh all need an attached entity and throw DaoException otherwise.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

}
