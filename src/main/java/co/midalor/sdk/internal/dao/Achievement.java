/*
 * Plain data holder for one row of the ACHIEVEMENT table, filled and read by AchievementDao. Every
 * field is a boxed type, so a NULL column stays null instead of turning into 0 or false. The id is
 * the row key and is written back by the DAO after an insert, and userId ties the row to the user
 * whose achievement list it belongs to.
 */
package co.midalor.sdk.internal.dao;

/**
 * An achievement of the current application and whether the user has unlocked it. Entity mapped to
 * table ACHIEVEMENT.
 */
public class Achievement {

    /**
     * Null until the row is inserted. AchievementDao then sets it to the row id that SQLite
     * assigned.
     */
    private Long id;
    private String uuid;
    private String key;
    private String name;
    private String description;
    private Integer sorter;
    /**
     * Null means the column was NULL, which is a third state distinct from false.
     */
    private Boolean unlocked;
    private String imageUrl;
    private Long userId;

    public Achievement() {
    }

    public Achievement(Long id) {
        this.id = id;
    }

    /**
     * Parameters follow the column order 0 to 8 that AchievementDao.readEntity reads. Reordering
     * them would silently swap same-typed columns such as uuid, key and name.
     */
    public Achievement(Long id, String uuid, String key, String name, String description, Integer sorter, Boolean unlocked, String imageUrl, Long userId) {
        this.id = id;
        this.uuid = uuid;
        this.key = key;
        this.name = name;
        this.description = description;
        this.sorter = sorter;
        this.unlocked = unlocked;
        this.imageUrl = imageUrl;
        this.userId = userId;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getSorter() {
        return sorter;
    }

    public void setSorter(Integer sorter) {
        this.sorter = sorter;
    }

    public Boolean getUnlocked() {
        return unlocked;
    }

    public void setUnlocked(Boolean unlocked) {
        this.unlocked = unlocked;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

}
