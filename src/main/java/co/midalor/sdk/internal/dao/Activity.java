/*
 * Plain data holder for one row of the ACTIVITY table, read and written by ActivityDao. Boxed
 * fields keep NULL columns as null. The id is assigned by the DAO after insert, and userId groups
 * activities under a user.
 */
package co.midalor.sdk.internal.dao;

/**
 * An activity feed entry of a user. Entity mapped to table ACTIVITY.
 */
public class Activity {

    private Long id;
    private String uuid;
    private String message;
    private Long userId;

    public Activity() {
    }

    public Activity(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow column order 0 to 3 as ActivityDao.readEntity passes them. Because uuid and
     * message are both strings, swapping them would not be caught by the compiler.
     */
    public Activity(Long id, String uuid, String message, Long userId) {
        this.id = id;
        this.uuid = uuid;
        this.message = message;
        this.userId = userId;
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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

}
