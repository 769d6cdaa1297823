/*
 * Holds one cached score row. The scoring user's details are flattened into three string fields,
 * next to the score and its position. leaderboardViewId links the row to a LEADERBOARD_VIEW row,
 * and ScoreDao's scoreList query matches on it. setUser fills the three user fields from a User
 * object.
 */
package co.midalor.sdk.internal.dao;

/**
 * One score on a cached leaderboard page (LeaderboardView), with the scoring user's uuid, name and
 * picture. Entity mapped to table SCORE.
 */
public class Score {

    private Long id;
    private String userUuid;
    private String userDisplayName;
    private String userProfileImageUrl;
    private Integer score;
    private Integer position;
    /**
     * Must be set to the owning LeaderboardView's id before the score is saved, or the score will
     * never appear in that view's getScoreList.
     */
    private Long leaderboardViewId;

    public Score() {
    }

    public Score(Long id) {
        this.id = id;
    }

    public Score(Long id, String userUuid, String userDisplayName, String userProfileImageUrl, Integer score, Integer position, Long leaderboardViewId) {
        this.id = id;
        this.userUuid = userUuid;
        this.userDisplayName = userDisplayName;
        this.userProfileImageUrl = userProfileImageUrl;
        this.score = score;
        this.position = position;
        this.leaderboardViewId = leaderboardViewId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserUuid() {
        return userUuid;
    }

    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }

    public String getUserDisplayName() {
        return userDisplayName;
    }

    public void setUserDisplayName(String userDisplayName) {
        this.userDisplayName = userDisplayName;
    }

    public String getUserProfileImageUrl() {
        return userProfileImageUrl;
    }

    public void setUserProfileImageUrl(String userProfileImageUrl) {
        this.userProfileImageUrl = userProfileImageUrl;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Long getLeaderboardViewId() {
        return leaderboardViewId;
    }

    public void setLeaderboardViewId(Long leaderboardViewId) {
        this.leaderboardViewId = leaderboardViewId;
    }

    /**
     * Takes the scoring user's uuid, display name and picture from the user object that the server
     * nests under "user" in each score.
     */
    public void setUser(User user) {
        // A null user sets all three user fields to null rather than leaving the old values. Only
        // these three values are taken; the User itself is not kept.
        this.userUuid = user != null ? user.getUuid() : null;
        this.userDisplayName = user != null ? user.getDisplayName() : null;
        this.userProfileImageUrl = user != null ? user.getPImageUrl() : null;
    }

}
