/*
 * Static entry points for leaderboards that forward to MidaLor.leaderboardsManager. The
 * non-deprecated methods forward their arguments directly. Each deprecated score helper encodes
 * one fixed combination of request flags: global or friends scores, by page or around the current
 * user, by page size or by adjacency. Every helper leaves the request's update flag false. Each
 * update/get pair differs only in the listener, because the get variant reuses the update method
 * with a null listener.
 */
package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;

import java.util.List;

/**
 * Static entry points over MidaLor.leaderboardsManager. The deprecated score helpers all build
 * a RaveLeaderboardsRequest and go through getLeaderboardScores, so the request constructor's
 * checks and guest handling apply to each of them.
 */
public class RaveLeaderboards {

    /**
     * Leaderboard manager for retrieving leaderboards for the current game
     * @param listener
     */
    public static void updateLeaderboards(RaveCompletionListener listener){
        // The call is asynchronous; getLeaderboards returns the refreshed list only after the
        // listener fires.
        MidaLor.leaderboardsManager.updateLeaderboards(listener);
    }

    /**
     * Leaderboard manager for retrieving a copy of the leaderboards for the current game
     */
    public static List<RaveLeaderboard> getLeaderboards(){
        return MidaLor.leaderboardsManager.getLeaderboards();
    }

    /**
     * Leaderboard manager for retrieving a particular leaderboard for the current game
     * @param leaderboardKey unique identifier to getLeaderboard by (assigned on the backend)
     * @param listener
     */
    public static void updateLeaderboard(String leaderboardKey, RaveCompletionListener listener){
        MidaLor.leaderboardsManager.updateLeaderboard(leaderboardKey, listener);
    }

    public static RaveLeaderboard getLeaderboard(String key){
        return MidaLor.leaderboardsManager.getLeaderboard(key);
    }

    /**
    Leaderboard manager for submitting a user's score to the backend to be processed
     */
    public static void submitScore(String leaderboardKey, int score, RaveCompletionListener listener){
        MidaLor.leaderboardsManager.submitScore(leaderboardKey, score, listener);
    }

    /**
        Leaderboard manager for retrieving leaderboard scores by request
     */
    public static List<RaveScore> getLeaderboardScores(RaveLeaderboardsRequest request){
        // A request built with a null or empty key has already thrown IllegalArgumentException, so
        // the manager never receives one.
        return MidaLor.leaderboardsManager.getLeaderboardScores(request);
    }

    @Deprecated
    /**
     * Leaderboard manager for retrieving scores.
     * @param leaderboardKey
     * @param page
     * @param pageSize
     * @param listener
     */
    public static List<RaveScore> updateGlobalScores(String leaderboardKey, int page, int pageSize, RaveCompletionListener listener) {

        // Only key, page and pageSize are set here, so adjacent stays -1 and mine and contacts
        // stay false. With mine false the request has no uuid. If page is -1, the constructor logs
        // a warning but the request is still sent.
        RaveLeaderboardsRequest.LeaderboardsRequestBuilder builder = new RaveLeaderboardsRequest.LeaderboardsRequestBuilder();
        RaveLeaderboardsRequest request = builder
                .key(leaderboardKey)
                .page(page)
                .pageSize(pageSize).listener(listener).build();

        // Whatever the manager returns immediately is passed back. The listener travels inside the
        // request rather than as a separate argument.
        return MidaLor.leaderboardsManager.getLeaderboardScores(request);
    }

    @Deprecated
    public static List<RaveScore> getGlobalScores(String leaderboardKey, int page, int pageSize){
        // The result is identical to updateGlobalScores with a null listener, because the request
        // carries the same fields and the update flag is false in both.
        return updateGlobalScores(leaderboardKey, page, pageSize, null);
    }

    @Deprecated
    public static List<RaveScore> updateFriendsScores(String leaderboardKey, int page, int pageSize, RaveCompletionListener listener){
        RaveLeaderboardsRequest.LeaderboardsRequestBuilder builder = new RaveLeaderboardsRequest.LeaderboardsRequestBuilder();
        // contacts(true) is the only difference from the global helper, and it limits the query to
        // friends.
        RaveLeaderboardsRequest request = builder
                .key(leaderboardKey)
                .page(page)
                .pageSize(pageSize)
                .contacts(true).listener(listener).build();

        return MidaLor.leaderboardsManager.getLeaderboardScores(request);
    }

    @Deprecated
    public static List<RaveScore> getFriendsScores(String leaderboardKey, int page, int pageSize){
        return updateFriendsScores(leaderboardKey, page, pageSize, null);
    }
    @Deprecated
    public static List<RaveScore> updateMyGlobalScores(String leaderboardKey, int pageSize, RaveCompletionListener listener){
        RaveLeaderboardsRequest.LeaderboardsRequestBuilder builder = new RaveLeaderboardsRequest.LeaderboardsRequestBuilder();
        // No page is set, so the request depends on mine. A signed-in user gets their id as the
        // uuid. A guest gets their cached high score as the score instead. A guest with no cached
        // score ends up with uuid null, score -1 and page -1, which triggers a logged warning
        // rather than an exception.
        RaveLeaderboardsRequest request = builder
                .key(leaderboardKey)
                .pageSize(pageSize)
                .mine(true).listener(listener).build();

        return MidaLor.leaderboardsManager.getLeaderboardScores(request);
    }

    @Deprecated
    public static List<RaveScore> getMyGlobalScores(String leaderboardKey, int pageSize){
        return updateMyGlobalScores(leaderboardKey, pageSize, null);
    }

    @Deprecated
    public static List<RaveScore> updateMyFriendsScores(String leaderboardKey, int pageSize, RaveCompletionListener listener){
        RaveLeaderboardsRequest.LeaderboardsRequestBuilder builder = new RaveLeaderboardsRequest.LeaderboardsRequestBuilder();
        RaveLeaderboardsRequest request = builder
                .key(leaderboardKey)
                .pageSize(pageSize)
                .contacts(true)
                .mine(true).listener(listener).build();

        return MidaLor.leaderboardsManager.getLeaderboardScores(request);
    }

    @Deprecated
    public static List<RaveScore> getMyFriendsScores(String leaderboardKey, int pageSize){
        return updateMyFriendsScores(leaderboardKey, pageSize, null);
    }

    @Deprecated
    public static List<RaveScore> updateMyGlobalScoresAdjacent(String leaderboardKey, int adjacent, RaveCompletionListener listener){
        RaveLeaderboardsRequest.LeaderboardsRequestBuilder builder = new RaveLeaderboardsRequest.LeaderboardsRequestBuilder();
        // adjacent replaces pageSize here, so the request passes the page-size-or-adjacent check
        // only when adjacent is not -1. Passing adjacent as -1 leaves both unset and logs a
        // warning.
        RaveLeaderboardsRequest request = builder
                .key(leaderboardKey)
                .adjacent(adjacent)
                .mine(true).listener(listener).build();

        return MidaLor.leaderboardsManager.getLeaderboardScores(request);
    }

    @Deprecated
    public static List<RaveScore> getMyGlobalScoresAdjacent(String leaderboardKey, int adjacent){
        return updateMyGlobalScoresAdjacent(leaderboardKey, adjacent, null);
    }

    @Deprecated
    public static List<RaveScore> updateMyFriendsScoresAdjacent(String leaderboardKey, int adjacent, RaveCompletionListener listener){
        RaveLeaderboardsRequest.LeaderboardsRequestBuilder builder = new RaveLeaderboardsRequest.LeaderboardsRequestBuilder();
        // Combining contacts and mine with adjacent asks for friends' scores around the current
        // user. Guest handling is the same as in updateMyGlobalScores.
        RaveLeaderboardsRequest request = builder
                .key(leaderboardKey)
                .adjacent(adjacent)
                .contacts(true)
                .mine(true).listener(listener).build();

        return MidaLor.leaderboardsManager.getLeaderboardScores(request);
    }

    @Deprecated
    public static List<RaveScore> getMyFriendsScoresAdjacent(String leaderboardKey, int adjacent){
        return updateMyFriendsScoresAdjacent(leaderboardKey, adjacent, null);
    }

    /**
     * The result is an Integer, so assigning it to an int throws NullPointerException if the
     * manager returns null.
     */
    public static Integer getHighScore(String leaderboardKey) {
        return MidaLor.leaderboardsManager.getHighScore(leaderboardKey);
    }

    public static Integer getGlobalPosition(String leaderboardKey){
        return MidaLor.leaderboardsManager.getGlobalPosition(leaderboardKey);
    }

    public static Integer getFriendsPosition(String leaderboardKey){
        return MidaLor.leaderboardsManager.getFriendsPosition(leaderboardKey);
    }
}
