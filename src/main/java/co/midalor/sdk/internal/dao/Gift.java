/*
 * Holds one GIFT row as mutable nullable fields: a Long key, two strings and two java.util.Date
 * timestamps. GiftDao stores the dates as millisecond counts and rebuilds fresh Date objects when
 * reading.
 */
package co.midalor.sdk.internal.dao;

/**
 * A gift the current user has received. Entity mapped to table GIFT.
 */
public class Gift {

    /**
     * Null until insert or load; GiftDao.updateKeyAfterInsert sets it from the row id.
     */
    private Long id;
    private String uuid;
    private String typeKey;
    private java.util.Date createAt;
    private java.util.Date timeSent;

    public Gift() {
    }

    public Gift(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the GIFT column order that GiftDao.readEntity passes positionally.
     */
    public Gift(Long id, String uuid, String typeKey, java.util.Date createAt, java.util.Date timeSent) {
        this.id = id;
        this.uuid = uuid;
        this.typeKey = typeKey;
        this.createAt = createAt;
        this.timeSent = timeSent;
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

    public String getTypeKey() {
        return typeKey;
    }

    public void setTypeKey(String typeKey) {
        this.typeKey = typeKey;
    }

    public java.util.Date getCreateAt() {
        return createAt;
    }

    /**
     * Keeps the given Date reference itself, so later changes to that Date object also change this
     * entity.
     */
    public void setCreateAt(java.util.Date createAt) {
        this.createAt = createAt;
    }

    public java.util.Date getTimeSent() {
        return timeSent;
    }

    /**
     * Same as setCreateAt: the reference is kept, not copied.
     */
    public void setTimeSent(java.util.Date timeSent) {
        this.timeSent = timeSent;
    }

}
