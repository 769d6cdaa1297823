/*
 * Plain data holder for one ADDRESS_FROM row, used by AddressFromDao. All fields are boxed, so
 * NULL columns read back as null. The id is assigned by the DAO after an insert, and activityId
 * holds the value of the ACTIVITY_ID column.
 */
package co.midalor.sdk.internal.dao;

/**
 * The user an activity came from. Entity mapped to table ADDRESS_FROM.
 */
public class AddressFrom {

    private Long id;
    private String uuid;
    private String displayName;
    private Long activityId;

    public AddressFrom() {
    }

    public AddressFrom(Long id) {
        this.id = id;
    }

    /**
     * The constructor takes arguments in the table's column order (id, uuid, display name,
     * activity id), matching how AddressFromDao.readEntity calls it.
     */
    public AddressFrom(Long id, String uuid, String displayName, Long activityId) {
        this.id = id;
        this.uuid = uuid;
        this.displayName = displayName;
        this.activityId = activityId;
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

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Long getActivityId() {
        return activityId;
    }

    public void setActivityId(Long activityId) {
        this.activityId = activityId;
    }

}
