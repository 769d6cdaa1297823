/*
 * Plain data holder for one ADDRESS_TO row, used by AddressToDao. Fields are boxed so NULL columns
 * stay null. The id is set by the DAO after insert, and activityId holds the value of the
 * ACTIVITY_ID column.
 */
package co.midalor.sdk.internal.dao;

/**
 * A user an activity was addressed to. Entity mapped to table ADDRESS_TO.
 */
public class AddressTo {

    private Long id;
    private String uuid;
    private String displayName;
    private Long activityId;

    public AddressTo() {
    }

    public AddressTo(Long id) {
        this.id = id;
    }

    /**
     * The constructor takes arguments in column order 0 to 3, as AddressToDao.readEntity supplies
     * them.
     */
    public AddressTo(Long id, String uuid, String displayName, Long activityId) {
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
