/*
 * Holds one LEADERBOARD row as boxed, nullable fields with plain getters and setters. The counters
 * and positions are Integer, so a column with no value stays null instead of turning into 0.
 * LeaderboardDao stores highScoreTimestamp as epoch milliseconds and isAsc as 0 or 1. That makes
 * isAsc the one field whose null does not survive a database round trip.
 */
package co.midalor.sdk.internal.dao;

/**
 * A leaderboard of the current application with the user's high score and positions. Entity mapped
 * to table LEADERBOARD.
 */
public class Leaderboard {

    /**
     * Null until the leaderboard is inserted, when LeaderboardDao.updateKeyAfterInsert sets it to
     * the rowid.
     */
    private Long id;
    private String key;
    private String name;
    private String description;
    /**
     * These Integer fields map to nullable INTEGER columns. For example, an unknown globalPosition
     * is stored as NULL and read back as null rather than 0.
     */
    private Integer sorter;
    private Integer highScore;
    private Integer globalPosition;
    private Integer contactsPosition;
    private Integer entries;
    /**
     * May be null here, but LeaderboardDao saves null as 0 and always reads back a non-null value,
     * so after a save and reload it is true or false.
     */
    private Boolean isAsc;
    /**
     * Saved as getTime() milliseconds and rebuilt as a new Date on load, so a loaded value equals,
     * but is not the same object as, the one saved.
     */
    private java.util.Date highScoreTimestamp;
    private Integer version;
    private Integer latestVersion;

    public Leaderboard() {
    }

    public Leaderboard(Long id) {
        this.id = id;
    }

    /**
     * Thirteen parameters in column order, which LeaderboardDao.readEntity fills by position. Many
     * share the type Integer, so swapping, say, globalPosition and contactsPosition would compile
     * but mix up the values.
     */
    public Leaderboard(Long id, String key, String name, String description, Integer sorter, Integer highScore, Integer globalPosition, Integer contactsPosition, Integer entries, Boolean isAsc, java.util.Date highScoreTimestamp, Integer version, Integer latestVersion) {
        this.id = id;
        this.key = key;
        this.name = name;
        this.description = description;
        this.sorter = sorter;
        this.highScore = highScore;
        this.globalPosition = globalPosition;
        this.contactsPosition = contactsPosition;
        this.entries = entries;
        this.isAsc = isAsc;
        this.highScoreTimestamp = highScoreTimestamp;
        this.version = version;
        this.latestVersion = latestVersion;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public Integer getHighScore() {
        return highScore;
    }

    public void setHighScore(Integer highScore) {
        this.highScore = highScore;
    }

    public Integer getGlobalPosition() {
        return globalPosition;
    }

    public void setGlobalPosition(Integer globalPosition) {
        this.globalPosition = globalPosition;
    }

    public Integer getContactsPosition() {
        return contactsPosition;
    }

    public void setContactsPosition(Integer contactsPosition) {
        this.contactsPosition = contactsPosition;
    }

    public Integer getEntries() {
        return entries;
    }

    public void setEntries(Integer entries) {
        this.entries = entries;
    }

    public Boolean getIsAsc() {
        return isAsc;
    }

    public void setIsAsc(Boolean isAsc) {
        this.isAsc = isAsc;
    }

    public java.util.Date getHighScoreTimestamp() {
        return highScoreTimestamp;
    }

    public void setHighScoreTimestamp(java.util.Date highScoreTimestamp) {
        this.highScoreTimestamp = highScoreTimestamp;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public Integer getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(Integer latestVersion) {
        this.latestVersion = latestVersion;
    }

}
