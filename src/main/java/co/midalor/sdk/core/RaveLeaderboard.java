package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;

import java.util.List;

/**
 * One leaderboard's state as last fetched. The plain getters and the get*Scores methods read the
 * cache. The update*Scores methods take a listener and also return a list. Several getters return
 * boxed Integer, so callers must allow for null before unboxing to int. The page, pageSize and
 * adjacent arguments map onto the same fields as RaveLeaderboardsRequest.
 */
public interface RaveLeaderboard {

    /**
     * Returns the (cached) key for this leaderboard
     * @return a leaderboard key
     */
    String getKey();

    /**
     * Returns the (cached) description for this leaderboard
     * @return a description
     */
    String getDesc();

    /**
     * Returns the (cached) name for this leaderboard
     * @return a name
     */
    String getName();

    /**
     * Gets the (cached) sorter associated with this leaderboard
     */
    Integer getSorter();

    /**
     * Fetches cached scores based on the requested key. Will update the cache using those scores located in the request object.
     *
     * @param requestKey
     * @return list of scores or null if there are no found scores under the associated request
     */
    List<RaveScore> getScores(RaveLeaderboardsRequest requestKey);

    /**
     * Fetches cached global scores based on the provided page and page size. Will update the cache using those scores.
     *
     * @param page
     * @param pageSize
     * @return list of scores or null if there are not found global scores
     */
    List<RaveScore> getGlobalScores(int page, int pageSize);

    /**
     * Updates the cached global scores based on the provided page and page size. The updated global scores will also be returned here.
     *
     * @param page
     * @param pageSize
     * @return list of global scores or null if there are none found
     */
    List<RaveScore> updateGlobalScores(int page, int pageSize, RaveCompletionListener listener);

    /**
     * Fetches cached friend scores based on the provided page and page size. Will update the cache using those scores.
     *
     * @param page
     * @param pageSize
     * @return list of scores or null if there are not found friend scores
     */
    List<RaveScore> getFriendsScores(int page, int pageSize);

    /**
     * Updates the cached friend scores based on the provided page and page size. The updated friend scores will also be returned here.
     *
     * @param page
     * @param pageSize
     * @return list of friends scores or null if there are none found
     */
    List<RaveScore> updateFriendsScores(int page, int pageSize, RaveCompletionListener listener);

    /**
     * Fetches cached scores related to a local user's global score. Will update the cache using those scores.
     *
     * @param pageSize
     * @return list of scores or null if there are not found scores
     */
    List<RaveScore> getMyGlobalScores(int pageSize);

    /**
     * Updates scores related to a local user's global score. The updated local user related global scores will also be returned here.
     *
     * @param pageSize
     * @return list of local user related global scores or null if there are none found
     */
    List<RaveScore> updateMyGlobalScores(int pageSize, RaveCompletionListener listener);

    /**
     * Fetches cached scores related to a local user's friend score. Will update the cache using those scores.
     *
     * @param pageSize
     * @return list of scores or null if there are not found scores
     */
    List<RaveScore> getMyFriendsScores(int pageSize);

    /**
     * Updates scores related to a local user’s friend score. The local user related friend scores will also be returned here.
     *
     * @param pageSize
     * @return list of local user related friend scores or null if there are none found
     */
    List<RaveScore> updateMyFriendsScores(int pageSize, RaveCompletionListener listener);

    /**
     * Fetches cached scores adjacent to a local user's global score.  Will update the cache using those scores.
     *
     * @param adjacent
     * @return list of adjacent global scores or null if there are none found
     */
    List<RaveScore> getMyGlobalScoresAdjacent(int adjacent);

    /**
     * Fetches scores adjacent to a local user's global score. The adjacent scores will also be returned here.
     *
     * @param adjacent
     * @return list of scores adjacent to the user's score or null if there are none found
     */
    List<RaveScore> updateMyGlobalScoresAdjacent(int adjacent, RaveCompletionListener listener);

    /**
     * Fetches cached scores adjacent to the local user's friend scores. Will update the cache using these scores.
     *
     * @param adjacent
     * @return list of scores adjacent to the user's friend's scores or null if there are none found
     */
    List<RaveScore> getMyFriendsScoresAdjacent(int adjacent);

    /**
     * Fetches scores adjacent to a local user's friends scores. The adjacent scores will also be returned here.
     *
     * @param adjacent
     * @return list of local users friend's scores adjacent to them or null if there are none found
     */
    List<RaveScore> updateMyFriendsScoresAdjacent(int adjacent, RaveCompletionListener listener);

    /**
     * Submits the provided score to the leaderboard backend for validation
     * @param score
     */
    void submitScore(int score, RaveCompletionListener listener);

    /**
     * Returns the last fetched global position of the local user.
     */
    Integer getGlobalPosition();

    /**
     * Returns the high score for this cached leaderboard
     */
    Integer getHighScore();

    /**
     * Returns the last fetched friends position of the local user.
     */
    Integer getFriendsPosition();

    /**
     * Returns a boolean value portraying the order of the scores, ascending-descending. True means that the order is from least
     * to greatest and vice versa.
     */
    boolean isAscending();

    /**
     * Returns the version this information is based off of
     */
    Integer getVersion();

    /**
     * Returns the latest available version for this leaderboard
     */
    Integer getLatestVersion();

    /**
     * Returns the cron expression used for the reset of this leaderboard
     */
    String getResetCron();
}
