package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;

import java.util.List;

/**
 * The update* methods are asynchronous and report through the listener. getLeaderboards and
 * getLeaderboard return the cached copy, so they reflect only what earlier updates stored.
 * getLeaderboardScores takes its listener inside the request instead of as an argument.
 */
public interface RaveLeaderboardsManager {


    /**
     *  Asynchronous method for updating the leaderboards for the current game.
     *
     * @param listener
     *            - optional callback listener for receiving notice of a completed and collected list, once this callback is received
     *            the user can use the list returned from getLeaderboards
     */
    void updateLeaderboards(RaveCompletionListener listener);

    /**
     * Synchronous call to get the list of leaderboards,
     * will return local (cached) copy
     */
    List<RaveLeaderboard> getLeaderboards();

    /**
     * Asynchronous method for updating a leaderboard for the current game.
     *
     * @param leaderboardKey
     *            - key for the leaderboard
     * @param listener
     *            - optional callback for learning when the leaderboard has been updated
     */
    void updateLeaderboard(String leaderboardKey, RaveCompletionListener listener);

    /**
     * Call that will return a list of scores to the given Leaderboard
     * Directly pulls data from the request
     *
     * @param request
     * Allows you to set various parameters in order to get the correct leaderboard
     * The listener is what is called back upon completion of the fetch
     */
    List<RaveScore> getLeaderboardScores(RaveLeaderboardsRequest request);

    /**
     * Synchronous call to get a specific leaderboard,
     * will return local (cached) copy of that leaderboard
     *
     * @param leaderboardKey
     * @return RaveLeaderboard object
     */
    RaveLeaderboard getLeaderboard(String leaderboardKey);

    /**
     * Allows you to submit a score associated with a particular leaderboard
     *
     * @param leaderboardKey
     * @param score
     * @param listener
     */
    void submitScore(String leaderboardKey, int score, RaveCompletionListener listener);

    /**
     * Gets high score of the local user from the leaderboard
     * @param leaderboardKey
     */
    Integer getHighScore(String leaderboardKey);

    /**
     * Gets the global position of the local user from the leaderboard
     * @param leaderboardKey
     */
    Integer getGlobalPosition(String leaderboardKey);

    /**
     * Get the friends position of the local user from the leaderboard
     * @param leaderboardKey
     */
    Integer getFriendsPosition(String leaderboardKey);
}
