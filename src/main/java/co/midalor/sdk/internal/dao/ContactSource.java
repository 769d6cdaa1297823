package co.midalor.sdk.internal.dao;

/**
 * One source (such as "facebook") a cached contact came from. userId holds the contact's uuid, not
 * its row id. Entity mapped to table CONTACT_SOURCE.
 */
public class ContactSource {

    private Long id;
    private String source;
    private String userId;

    public ContactSource() {
    }

    public ContactSource(Long id) {
        this.id = id;
    }

    public ContactSource(Long id, String source, String userId) {
        this.id = id;
        this.source = source;
        this.userId = userId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
