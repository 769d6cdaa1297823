/*
 * Holds one row of the USER table as a plain object whose fields are all nullable. It also carries
 * lazily loaded lists of the achievements, activities and application links that point at this
 * user's row id. UserDao fills it through the full constructor or the setters, and writes it back
 * by reading the getters. When UserDao attaches an entity it hands over the DaoSession, which the
 * relation getters and the delete, update and refresh shortcuts need. Each relation list is
 * fetched on first get, cached in its field, and fetched again only after the matching reset call.
 */
package co.midalor.sdk.internal.dao;

import java.util.List;

import de.greenrobot.dao.DaoException;

/**
 * A user cached on the device: the signed-in user, contacts and friends (told apart by kind, the
 * UserKind ordinal) and the users met through scores. Entity mapped to table USER.
 */
public class User {

    /**
     * Row key stored in column _id. It is null on a new object until UserDao.updateKeyAfterInsert
     * writes the SQLite row id back, and the relation getters pass it as the user link to match.
     */
    private Long id;
    private String uuid;
    private String username;
    private String displayName;
    private String name;
    private String email;
    private String gender;
    /**
     * UserDao stores this as the millisecond count from Date.getTime and rebuilds it with new
     * Date(long), so a value read back equals the one written to the millisecond.
     */
    private java.util.Date birthdate;
    private String pImageUrl;
    private String pImageSource;
    private String fbUid;
    private String twUid;
    private String gplusUid;
    private String thirdPartyId;
    private String thirdPartySource;
    private String state;
    private String usernameState;
    /**
     * Boxed so that a missing value stays null rather than collapsing to false. UserDao writes it
     * as 1 or 0 and leaves the column NULL when it is null; isHasPassword and twoFactorEnabled
     * follow the same rule.
     */
    private Boolean isConfirmed;
    private Boolean isHasPassword;
    private String sourceGameId;
    private String sourcePublisherId;
    private java.util.Date createAt;
    private java.util.Date updateAt;
    /**
     * Kept as a boxed Integer so a row with no kind reads back as null rather than 0.
     */
    private Integer kind;
    private String googleUid;
    private Boolean twoFactorEnabled;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient UserDao myDao;

    /**
     * This list and the two below cache relation results. Null means not yet loaded or reset, and
     * the matching getter then queries the target DAO again.
     */
    private List<Achievement> achievementList;

    private List<Activity> activityList;

    private List<UserApplication> userApplications;

    /**
     * Creates an empty, detached entity: every field is null and there is no DAO until UserDao
     * attaches it.
     */
    public User() {
    }

    public User(Long id) {
        this.id = id;
    }

    /**
     * Argument order follows the column order 0 to 25 that UserDao.readEntity reads, so adding or
     * moving a column means changing this constructor, the Properties ordinals and both readEntity
     * methods in step.
     */
    public User(Long id, String uuid, String username, String displayName, String name, String email, String gender, java.util.Date birthdate, String pImageUrl, String pImageSource, String fbUid, String twUid, String gplusUid, String thirdPartyId, String thirdPartySource, String state, String usernameState, Boolean isConfirmed, Boolean isHasPassword, String sourceGameId, String sourcePublisherId, java.util.Date createAt, java.util.Date updateAt, Integer kind, String googleUid, Boolean twoFactorEnabled) {
        this.id = id;
        this.uuid = uuid;
        this.username = username;
        this.displayName = displayName;
        this.name = name;
        this.email = email;
        this.gender = gender;
        this.birthdate = birthdate;
        this.pImageUrl = pImageUrl;
        this.pImageSource = pImageSource;
        this.fbUid = fbUid;
        this.twUid = twUid;
        this.gplusUid = gplusUid;
        this.thirdPartyId = thirdPartyId;
        this.thirdPartySource = thirdPartySource;
        this.state = state;
        this.usernameState = usernameState;
        this.isConfirmed = isConfirmed;
        this.isHasPassword = isHasPassword;
        this.sourceGameId = sourceGameId;
        this.sourcePublisherId = sourcePublisherId;
        this.createAt = createAt;
        this.updateAt = updateAt;
        this.kind = kind;
        this.googleUid = googleUid;
        this.twoFactorEnabled = twoFactorEnabled;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Called from UserDao.attachEntity. A null session leaves myDao null as well, so the
        // relation getters and delete, update and refresh then throw DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getUserDao() : null;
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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public java.util.Date getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(java.util.Date birthdate) {
        this.birthdate = birthdate;
    }

    public String getPImageUrl() {
        return pImageUrl;
    }

    public void setPImageUrl(String pImageUrl) {
        this.pImageUrl = pImageUrl;
    }

    public String getPImageSource() {
        return pImageSource;
    }

    public void setPImageSource(String pImageSource) {
        this.pImageSource = pImageSource;
    }

    public String getFbUid() {
        return fbUid;
    }

    public void setFbUid(String fbUid) {
        this.fbUid = fbUid;
    }

    public String getTwUid() {
        return twUid;
    }

    public void setTwUid(String twUid) {
        this.twUid = twUid;
    }

    public String getGplusUid() {
        return gplusUid;
    }

    public void setGplusUid(String gplusUid) {
        this.gplusUid = gplusUid;
    }

    public String getThirdPartyId() {
        return thirdPartyId;
    }

    public void setThirdPartyId(String thirdPartyId) {
        this.thirdPartyId = thirdPartyId;
    }

    public String getThirdPartySource() {
        return thirdPartySource;
    }

    public void setThirdPartySource(String thirdPartySource) {
        this.thirdPartySource = thirdPartySource;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getUsernameState() {
        return usernameState;
    }

    public void setUsernameState(String usernameState) {
        this.usernameState = usernameState;
    }

    public Boolean getIsConfirmed() {
        return isConfirmed;
    }

    public void setIsConfirmed(Boolean isConfirmed) {
        this.isConfirmed = isConfirmed;
    }

    public Boolean getIsHasPassword() {
        return isHasPassword;
    }

    public void setIsHasPassword(Boolean isHasPassword) {
        this.isHasPassword = isHasPassword;
    }

    public String getSourceGameId() {
        return sourceGameId;
    }

    public void setSourceGameId(String sourceGameId) {
        this.sourceGameId = sourceGameId;
    }

    public String getSourcePublisherId() {
        return sourcePublisherId;
    }

    public void setSourcePublisherId(String sourcePublisherId) {
        this.sourcePublisherId = sourcePublisherId;
    }

    public java.util.Date getCreateAt() {
        return createAt;
    }

    public void setCreateAt(java.util.Date createAt) {
        this.createAt = createAt;
    }

    public java.util.Date getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(java.util.Date updateAt) {
        this.updateAt = updateAt;
    }

    public Integer getKind() {
        return kind;
    }

    public void setKind(Integer kind) {
        this.kind = kind;
    }

    public String getGoogleUid() {
        return googleUid;
    }

    public void setGoogleUid(String googleUid) {
        this.googleUid = googleUid;
    }

    public Boolean getTwoFactorEnabled() {
        return twoFactorEnabled;
    }

    public void setTwoFactorEnabled(Boolean twoFactorEnabled) {
        this.twoFactorEnabled = twoFactorEnabled;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Achievement> getAchievementList() {
        // Double-checked loading. The unlocked null check skips locking once the list is cached,
        // and the query runs outside the lock so a slow read does not hold up
        // resetAchievementList.
        if (achievementList == null) {
            if (daoSession == null) {
                // An entity built with a constructor and not attached by UserDao has no session
                // and cannot resolve relations.
                throw new DaoException("Entity is detached from DAO context");
            }
            AchievementDao targetDao = daoSession.getAchievementDao();
            // Fetches the achievements whose user link equals this object's id; the id is passed
            // as is, including when it is still null.
            List<Achievement> achievementListNew = targetDao._queryUser_AchievementList(id);
            synchronized (this) {
                // Rechecked under the lock: if two threads both ran the query, the first list
                // stored wins and the later result is dropped, so all callers share one list
                // instance.
                if(achievementList == null) {
                    achievementList = achievementListNew;
                }
            }
        }
        // Returns the cached instance itself, so every caller sees the same list until a reset,
        // even if rows change in the database meanwhile.
        return achievementList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAchievementList() {
        // Setting null under the same lock the getter uses makes the next getAchievementList call
        // query the database again.
        achievementList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Activity> getActivityList() {
        // Same lazy, double-checked load as getAchievementList, resolved through ActivityDao.
        if (activityList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ActivityDao targetDao = daoSession.getActivityDao();
            List<Activity> activityListNew = targetDao._queryUser_ActivityList(id);
            synchronized (this) {
                if(activityList == null) {
                    activityList = activityListNew;
                }
            }
        }
        return activityList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetActivityList() {
        activityList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<UserApplication> getUserApplications() {
        // Same lazy, double-checked load as getAchievementList, resolved through
        // UserApplicationDao._queryUser_UserApplications, which matches USER_ID against this id.
        if (userApplications == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserApplicationDao targetDao = daoSession.getUserApplicationDao();
            List<UserApplication> userApplicationsNew = targetDao._queryUser_UserApplications(id);
            synchronized (this) {
                if(userApplications == null) {
                    userApplications = userApplicationsNew;
                }
            }
        }
        return userApplications;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetUserApplications() {
        userApplications = null;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession, so an entity that UserDao never attached fails
        // here with DaoException rather than doing nothing.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Removes the row keyed by id; the relation lists cached on this object are left as they
        // are.
        myDao.delete(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Writes the current field values to the row with this object's id.
        myDao.update(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Reloads this object's fields from the stored row with this id, replacing any unsaved
        // changes.
        myDao.refresh(this);
    }

}
