/*
 * Plain mutable holder for one GIFT_TYPE row, with a getter and setter pair per field. GiftTypeDao
 * fills it from a cursor through the full constructor or the setters, and reads it back through
 * the getters when binding insert values.
 */
package co.midalor.sdk.internal.dao;

/**
 * A kind of gift the current application offers, and whether it can be gifted or requested.
 * Entity mapped to table GIFT_TYPE.
 */
public class GiftType {

    /**
     * Null until the row is inserted; GiftTypeDao.updateKeyAfterInsert then stores the SQLite row
     * id here.
     */
    private Long id;
    private String uuid;
    private String key;
    private String name;
    /**
     * Boxed so a NULL column stays null rather than defaulting to false; the same holds for
     * canGift.
     */
    private Boolean canRequest;
    private Boolean canGift;
    private java.util.Date createAt;

    public GiftType() {
    }

    public GiftType(Long id) {
        this.id = id;
    }

    /**
     * Parameters follow the GIFT_TYPE column order, which GiftTypeDao.readEntity relies on when it
     * passes cursor values positionally.
     */
    public GiftType(Long id, String uuid, String key, String name, Boolean canRequest, Boolean canGift, java.util.Date createAt) {
        this.id = id;
        this.uuid = uuid;
        this.key = key;
        this.name = name;
        this.canRequest = canRequest;
        this.canGift = canGift;
        this.createAt = createAt;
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

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getCanRequest() {
        return canRequest;
    }

    public void setCanRequest(Boolean canRequest) {
        this.canRequest = canRequest;
    }

    public Boolean getCanGift() {
        return canGift;
    }

    public void setCanGift(Boolean canGift) {
        this.canGift = canGift;
    }

    public java.util.Date getCreateAt() {
        return createAt;
    }

    public void setCreateAt(java.util.Date createAt) {
        this.createAt = createAt;
    }

}
