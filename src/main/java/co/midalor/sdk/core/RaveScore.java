package co.midalor.sdk.core;

/**
 * One entry of a leaderboard page: a user's score and its position.
 */
public interface RaveScore {

    String getUserRaveId();

    String getUserDisplayName();

    String getUserPictureURL();

    Integer getScore();

    /**
     * @return the 1-based rank of this score in the leaderboard
     */
    Integer getPosition();
}
