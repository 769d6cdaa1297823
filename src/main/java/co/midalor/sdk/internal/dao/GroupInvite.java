/*
 * Plain mutable holder for one invite record: a nullable Long row id and seven string fields with
 * getter and setter pairs, the same fields in the same order as GroupApplication. The send time is
 * a string with no date parsing, and the class holds no other state or logic.
 */
package co.midalor.sdk.internal.dao;

/**
 * An invitation for a user to join the group with the given key. Entity mapped to table
 * GROUP_INVITE.
 */
public class GroupInvite {

    /**
     * Null until a row id is assigned; only the constructors and setId write it.
     */
    private Long id;
    private String uuid;
    private String key;
    private String name;
    private String username;
    private String displayName;
    private String profileImageUrl;
    private String sentAt;

    public GroupInvite() {
    }

    public GroupInvite(Long id) {
        this.id = id;
    }

    /**
     * Seven String parameters follow the id in field order, so a swapped pair of arguments
     * compiles but lands in the wrong fields.
     */
    public GroupInvite(Long id, String uuid, String key, String name, String username, String displayName, String profileImageUrl, String sentAt) {
        this.id = id;
        this.uuid = uuid;
        this.key = key;
        this.name = name;
        this.username = username;
        this.displayName = displayName;
        this.profileImageUrl = profileImageUrl;
        this.sentAt = sentAt;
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

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public String getSentAt() {
        return sentAt;
    }

    public void setSentAt(String sentAt) {
        this.sentAt = sentAt;
    }

}
