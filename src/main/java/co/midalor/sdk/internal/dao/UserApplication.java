package co.midalor.sdk.internal.dao;

/**
 * Binds a cached user (by row id) to an application uuid the user plays. Entity mapped to table
 * USER_APPLICATION.
 */
public class UserApplication {

    private Long id;
    private Long userId;
    private String applicationUuid;

    public UserApplication() {
    }

    public UserApplication(Long id) {
        this.id = id;
    }

    public UserApplication(Long id, Long userId, String applicationUuid) {
        this.id = id;
        this.userId = userId;
        this.applicationUuid = applicationUuid;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getApplicationUuid() {
        return applicationUuid;
    }

    public void setApplicationUuid(String applicationUuid) {
        this.applicationUuid = applicationUuid;
    }

}
