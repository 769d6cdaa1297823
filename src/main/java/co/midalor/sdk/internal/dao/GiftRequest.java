/*
 * Holds one GIFT_REQUEST row as mutable nullable fields: a Long key, two strings and two
 * java.util.Date timestamps. GiftRequestDao stores the dates as millisecond counts and builds new
 * Date objects when reading rows back.
 */
package co.midalor.sdk.internal.dao;

/**
 * A request for a gift sent to the current user. Entity mapped to table GIFT_REQUEST.
 */
public class GiftRequest {

    /**
     * Null until the row is inserted or loaded; GiftRequestDao.updateKeyAfterInsert then sets it.
     */
    private Long id;
    private String uuid;
    private String typeKey;
    private java.util.Date createAt;
    private java.util.Date timeSent;

    public GiftRequest() {
    }

    public GiftRequest(Long id) {
        this.id = id;
    }

    /**
     * Argument order follows the GIFT_REQUEST column order that GiftRequestDao.readEntity passes
     * positionally.
     */
    public GiftRequest(Long id, String uuid, String typeKey, java.util.Date createAt, java.util.Date timeSent) {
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
     * Stores the caller's Date reference as is, so changing that Date afterwards also changes this
     * entity.
     */
    public void setCreateAt(java.util.Date createAt) {
        this.createAt = createAt;
    }

    public java.util.Date getTimeSent() {
        return timeSent;
    }

    /**
     * The reference is kept, as with setCreateAt.
     */
    public void setTimeSent(java.util.Date timeSent) {
        this.timeSent = timeSent;
    }

}
