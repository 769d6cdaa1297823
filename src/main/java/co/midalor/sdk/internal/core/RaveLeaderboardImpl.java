/*
 * Wraps one cached leaderboard record so callers can read its fields and ask for score pages.
 * Plain getters read straight from the record. Each score query except getScores builds a request
 * keyed by this leaderboard and hands it to the shared leaderboards manager. The manager returns
 * the cached page with the player's local high score merged in. Each getX score method calls its
 * updateX twin with a null listener.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveLeaderboard;
import co.midalor.sdk.core.RaveLeaderboardsRequest;
import co.midalor.sdk.core.RaveScore;
import co.midalor.sdk.internal.dao.Leaderboard;

import java.util.List;

public class RaveLeaderboardImpl implements RaveLeaderboard {

    /**
     * Record this wrapper reads from; its key also scopes each request built below.
     */
    private Leaderboard daoLeaderboard;

    public RaveLeaderboardImpl(Leaderboard daoLeaderboard) {
        this.daoLeaderboard = daoLeaderboard;
    }

    public String getKey() {
        return daoLeaderboard.getKey();
    }

    public String getDesc() {
        return daoLeaderboard.getDescription();
    }

    public String getName() {
        return daoLeaderboard.getName();
    }

    public Integer getSorter() {
        return daoLeaderboard.getSorter();
    }

    /**
     * Passes the caller's request through unchanged, so it can target a leaderboard other than
     * this one.
     */
    public List<RaveScore> getScores(RaveLeaderboardsRequest leaderboardsRequest) {
        return MidaLor.leaderboardsManager.getLeaderboardScores(leaderboardsRequest);
    }

    /**
     * With a null listener the manager starts a server fetch only when the built request's
     * requestUpdate() is true; otherwise it just reads the cache.
     */
    public List<RaveScore> getGlobalScores(int page, int pageSize) {
        return updateGlobalScores(page, pageSize, null);
    }

    /**
     * A non-null listener both registers the completion callback and makes the manager start a
     * fetch. The returned list is still read from the cache right after that fetch is started.
     */
    public List<RaveScore> updateGlobalScores(int page, int pageSize, RaveCompletionListener listener) {
        RaveLeaderboardsRequest.LeaderboardsRequestBuilder lbRequestBuilder = new RaveLeaderboardsRequest.LeaderboardsRequestBuilder();
        RaveLeaderboardsRequest lbRequest = lbRequestBuilder
                .key(getKey())
                .page(page)
                .pageSize(pageSize)
                .listener(listener)
                .build();
        return MidaLor.leaderboardsManager.getLeaderboardScores(lbRequest);
    }

    public List<RaveScore> getFriendsScores(int page, int pageSize) {
        return updateFriendsScores(page, pageSize, null);
    }

    /**
     * Sets contacts(true), its only difference from updateGlobalScores.
     */
    public List<RaveScore> updateFriendsScores(int page, int pageSize, RaveCompletionListener listener) {
        RaveLeaderboardsRequest.LeaderboardsRequestBuilder lbRequestBuilder = new RaveLeaderboardsRequest.LeaderboardsRequestBuilder();
        RaveLeaderboardsRequest lbRequest = lbRequestBuilder
                .key(getKey())
                .page(page)
                .pageSize(pageSize)
                .contacts(true)
                .listener(listener)
                .build();
        return MidaLor.leaderboardsManager.getLeaderboardScores(lbRequest);
    }

    public List<RaveScore> getMyGlobalScores(int pageSize) {
        return updateMyGlobalScores(pageSize, null);
    }

    /**
     * Sets mine(true) and leaves the page unset, unlike the paged queries above.
     */
    public List<RaveScore> updateMyGlobalScores(int pageSize, RaveCompletionListener listener) {
        RaveLeaderboardsRequest.LeaderboardsRequestBuilder lbRequestBuilder = new RaveLeaderboardsRequest.LeaderboardsRequestBuilder();
        RaveLeaderboardsRequest lbRequest = lbRequestBuilder
                .key(getKey())
                .pageSize(pageSize)
                .mine(true)
                .listener(listener)
                .build();
        return MidaLor.leaderboardsManager.getLeaderboardScores(lbRequest);
    }

    public List<RaveScore> getMyFriendsScores(int pageSize) {
        return updateMyFriendsScores(pageSize, null);
    }

    public List<RaveScore> updateMyFriendsScores(int pageSize, RaveCompletionListener listener) {
        RaveLeaderboardsRequest.LeaderboardsRequestBuilder lbRequestBuilder = new RaveLeaderboardsRequest.LeaderboardsRequestBuilder();
        RaveLeaderboardsRequest lbRequest = lbRequestBuilder
                .key(getKey())
                .pageSize(pageSize)
                .mine(true)
                .contacts(true)
                .listener(listener)
                .build();
        return MidaLor.leaderboardsManager.getLeaderboardScores(lbRequest);
    }

    public List<RaveScore> getMyGlobalScoresAdjacent(int adjacent) {
        return updateMyGlobalScoresAdjacent(adjacent, null);
    }

    /**
     * Uses adjacent in place of page and pageSize, together with mine(true); the friends variant
     * below adds contacts(true).
     */
    public List<RaveScore> updateMyGlobalScoresAdjacent(int adjacent, RaveCompletionListener listener) {
        RaveLeaderboardsRequest.LeaderboardsRequestBuilder lbRequestBuilder = new RaveLeaderboardsRequest.LeaderboardsRequestBuilder();
        RaveLeaderboardsRequest lbRequest = lbRequestBuilder
                .key(getKey())
                .adjacent(adjacent)
                .mine(true)
                .listener(listener)
                .build();

        return MidaLor.leaderboardsManager.getLeaderboardScores(lbRequest);
    }

    public List<RaveScore> getMyFriendsScoresAdjacent(int adjacent) {
        return updateMyFriendsScoresAdjacent(adjacent, null);
    }

    public List<RaveScore> updateMyFriendsScoresAdjacent(int adjacent, RaveCompletionListener listener) {
        RaveLeaderboardsRequest.LeaderboardsRequestBuilder lbRequestBuilder = new RaveLeaderboardsRequest.LeaderboardsRequestBuilder();
        RaveLeaderboardsRequest lbRequest = lbRequestBuilder
                .key(getKey())
                .adjacent(adjacent)
                .mine(true)
                .contacts(true)
                .listener(listener)
                .build();
        return MidaLor.leaderboardsManager.getLeaderboardScores(lbRequest);
    }

    /**
     * The manager saves the score to the local leaderboard before any network step, and guests
     * stop there.
     */
    public void submitScore(int score, RaveCompletionListener listener) {
        MidaLor.leaderboardsManager.submitScore(getKey(), score, listener);
    }

    public Integer getGlobalPosition() {
        return daoLeaderboard.getGlobalPosition();
    }

    public Integer getHighScore() {
        return daoLeaderboard.getHighScore();
    }

    /**
     * Maps to the record's contacts position, matching the contacts flag the friends queries set.
     */
    public Integer getFriendsPosition() {
        return daoLeaderboard.getContactsPosition();
    }

    public boolean isAscending(){ return daoLeaderboard.getIsAsc(); }

    public Integer getVersion() {
        return daoLeaderboard.getVersion();
    }

    public Integer getLatestVersion() {
        return daoLeaderboard.getLatestVersion();
    }

    public String getResetCron() {
        return "";
        // currently returns empty string !!!
    }
}
