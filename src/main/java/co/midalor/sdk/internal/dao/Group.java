/*
 * Plain mutable holder for one RAVE_GROUP row, with a getter and setter pair for every field.
 * Besides the nullable Long row id it has six text fields and five nullable Boolean flags.
 * GroupDao fills and reads these through the full constructor, the setters and the getters.
 */
package co.midalor.sdk.internal.dao;

/**
 * A group, and whether the current user is a member of it. Entity mapped to table RAVE_GROUP
 * (GROUP is an SQL keyword, and greenDAO leaves table names unquoted in its queries).
 */
public class Group {

    /**
     * Null until the row is inserted, when GroupDao.updateKeyAfterInsert stores the row id SQLite
     * assigned.
     */
    private Long id;
    /**
     * A text value distinct from the numeric row id in id; nothing in this class or GroupDao links
     * the two.
     */
    private String groupId;
    private String key;
    private String displayName;
    private String accountHandle;
    private String appId;
    private String scope;
    /**
     * Boxed Boolean, like the four flags after it, so a NULL column reads back as null rather than
     * false.
     */
    private Boolean isAdmin;
    private Boolean isPrivate;
    private Boolean isVisible;
    private Boolean isClosed;
    private Boolean isUserMember;

    public Group() {
    }

    public Group(Long id) {
        this.id = id;
    }

    /**
     * Twelve parameters in the RAVE_GROUP column order; GroupDao.readEntity passes cursor values
     * positionally, so swapping two same-typed parameters would silently swap fields.
     */
    public Group(Long id, String groupId, String key, String displayName, String accountHandle, String appId, String scope, Boolean isAdmin, Boolean isPrivate, Boolean isVisible, Boolean isClosed, Boolean isUserMember) {
        this.id = id;
        this.groupId = groupId;
        this.key = key;
        this.displayName = displayName;
        this.accountHandle = accountHandle;
        this.appId = appId;
        this.scope = scope;
        this.isAdmin = isAdmin;
        this.isPrivate = isPrivate;
        this.isVisible = isVisible;
        this.isClosed = isClosed;
        this.isUserMember = isUserMember;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAccountHandle() {
        return accountHandle;
    }

    public void setAccountHandle(String accountHandle) {
        this.accountHandle = accountHandle;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public Boolean getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(Boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public Boolean getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(Boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public Boolean getIsVisible() {
        return isVisible;
    }

    public void setIsVisible(Boolean isVisible) {
        this.isVisible = isVisible;
    }

    public Boolean getIsClosed() {
        return isClosed;
    }

    public void setIsClosed(Boolean isClosed) {
        this.isClosed = isClosed;
    }

    public Boolean getIsUserMember() {
        return isUserMember;
    }

    public void setIsUserMember(Boolean isUserMember) {
        this.isUserMember = isUserMember;
    }

}
