/*
 * Holds one FOLLOWER row as nine mutable nullable fields, a Long key plus eight strings.
 * FollowerDao builds instances from cursor rows, overwrites them in place on refresh, and sets the
 * key after an insert. A null field stands for SQL NULL in its column.
 */
package co.midalor.sdk.internal.dao;

/**
 * A user on one of the current user's follower lists; type tells the following list from the
 * followers list. Entity mapped to table FOLLOWER.
 */
public class Follower {

    /**
     * Stays null until the row is inserted or read back; FollowerDao.updateKeyAfterInsert then
     * fills it.
     */
    private Long id;
    /**
     * listKey and type are free text here; nothing in this class limits their values.
     */
    private String listKey;
    private String type;
    private String raveId;
    private String username;
    private String displayName;
    private String realname;
    private String pImageUrl;
    private String sources;

    /**
     * Leaves every field null; values arrive through the setters.
     */
    public Follower() {
    }

    public Follower(Long id) {
        this.id = id;
    }

    /**
     * Parameter order follows the FOLLOWER column order, which FollowerDao.readEntity relies on
     * when passing cursor values positionally.
     */
    public Follower(Long id, String listKey, String type, String raveId, String username, String displayName, String realname, String pImageUrl, String sources) {
        this.id = id;
        this.listKey = listKey;
        this.type = type;
        this.raveId = raveId;
        this.username = username;
        this.displayName = displayName;
        this.realname = realname;
        this.pImageUrl = pImageUrl;
        this.sources = sources;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getListKey() {
        return listKey;
    }

    public void setListKey(String listKey) {
        this.listKey = listKey;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRaveId() {
        return raveId;
    }

    public void setRaveId(String raveId) {
        this.raveId = raveId;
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

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    /**
     * Accessor names use PImageUrl, matching the P_IMAGE_URL column that FollowerDao maps to this
     * field.
     */
    public String getPImageUrl() {
        return pImageUrl;
    }

    public void setPImageUrl(String pImageUrl) {
        this.pImageUrl = pImageUrl;
    }

    public String getSources() {
        return sources;
    }

    public void setSources(String sources) {
        this.sources = sources;
    }

}
