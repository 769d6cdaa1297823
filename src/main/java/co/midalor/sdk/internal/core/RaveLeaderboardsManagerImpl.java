/*
 * Implements the leaderboards service on top of the shared me manager, its local cache and a
 * background work queue. Reads go to the cache and wrap records as RaveLeaderboardImpl or
 * RaveScoreImpl. Refreshes register a completion callback on the me manager before starting its
 * fetch. Submitting a score records it in the local leaderboard first; for non-guests it then
 * queues a POST and forwards the score to each mirror plugin named in settings. Score pages taken
 * from the cache are post-processed so the player's local high score appears at a consistent rank,
 * with neighbouring positions shifted.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkRequest;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveLeaderboard;
import co.midalor.sdk.core.RaveLeaderboardsManager;
import co.midalor.sdk.core.RaveLeaderboardsRequest;
import co.midalor.sdk.core.RaveScore;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.internal.RaveSafeCallbackExecutor;
import co.midalor.sdk.internal.cache.RaveMeCache;
import co.midalor.sdk.internal.core.auth.RaveMetaUser;
import co.midalor.sdk.internal.dao.Leaderboard;
import co.midalor.sdk.internal.dao.LeaderboardView;
import co.midalor.sdk.internal.dao.Score;
import co.midalor.sdk.internal.net.RavePersistentPostRequestWorker;
import co.midalor.util.logger.RaveLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RaveLeaderboardsManagerImpl extends RaveCoreSupport implements RaveLeaderboardsManager, RaveCoreLeaderboards {

    private static final String TAG = "RaveLeaderboardsManager";
    /**
     * Format string taking the leaderboard key; submitScoreDirect fills it to build the relative
     * POST path.
     */
    private static final String PATH_ME_APPLICATION_LEADERBOARDS_SCORES = "/me/application/leaderboards/%s/scores";

    public RaveLeaderboardsManagerImpl(Context context) {
        super(context);
    }

    /**
     * The callback is set before getLeaderboards() so that fetch's completion reaches this
     * listener.
     */
    @Override
    public void updateLeaderboards(RaveCompletionListener listener) {
        assertInitialized();
        MidaLor.getManager().getMeManager().setOperationCallback(createCompletionCallback(TAG, listener));
        MidaLor.getManager().getMeManager().getLeaderboards();
    }

    /**
     * Returns only what the cache currently holds, with no fetch.
     */
    @Override
    public List<RaveLeaderboard> getLeaderboards() {
        assertInitialized();
        RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
        List<RaveLeaderboard> raveLeaderboards = new ArrayList<>();
        List<Leaderboard> leaderboards = cache.loadLeaderboards();
        for(Leaderboard l : leaderboards) {
            raveLeaderboards.add(new RaveLeaderboardImpl(l));
        }
        return raveLeaderboards;
    }

    /**
     * Returns null when the key is not cached; the position and high-score lookups below pass that
     * null on.
     */
    @Override
    public RaveLeaderboard getLeaderboard(String leaderboardKey) {
        assertInitialized();
        RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
        Leaderboard lb = cache.loadLeaderboardByKey(leaderboardKey);
        if (lb == null) return null;

        return new RaveLeaderboardImpl(lb);
    }

    /**
     * Checks login before touching the cache, then saves the score locally. The server request
     * reuses the same timestamp as the local save. Guests get success right after the local save.
     */
    @Override
    public void submitScore(String leaderboardKey, int score, RaveCompletionListener listener) {
        assertInitialized();
        // The wrapped listener is used for every outcome below, including the not-logged-in error.
        listener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);

        if (!MidaLor.isLoggedIn()) {
            listener.onComplete(new RaveException("Not logged in"));
            return;
        }

        Date scoreDate = new Date();

        MidaLor.getManager().getMeManager().getCache().saveScoreToLocalLB(leaderboardKey, score, scoreDate);

        if (MidaLor.isLoggedInAsGuest()) {
            listener.onComplete(null);
        } else {
            submitScoreDirect(leaderboardKey, score, scoreDate, listener);
        }
    }

    /**
     * Body is {"leaderboard":{"score":..,"timestamp":..}}. A JSON failure completes the listener
     * with that error and queues nothing.
     */
    @Override
    public void submitScoreDirect(String leaderboardKey, int score, Date date, @NonNull RaveCompletionListener listener) {
        // create the request object
        JSONObject reqObj;
        try {
            reqObj = new JSONObject().put("leaderboard",
                    new JSONObject()
                            .put("score", score)
                            .put("timestamp", toServerDate(date)) // POST ME/application/leaderboards/:key/scores
            );
        } catch (JSONException e) {
            listener.onComplete(new RaveException(e));
            return;
        }

        // For key "k" this gives /me/application/leaderboards/k/scores; the key is inserted as
        // given.
        String url = String.format(PATH_ME_APPLICATION_LEADERBOARDS_SCORES, leaderboardKey);

        // TODO: Review when this listener will be actually called
        listener.onComplete(null);

        // The listener has already completed with no error here, so the outcome of this queued
        // POST does not reach it.
        WorkRequest request = RavePersistentPostRequestWorker.buildRequest(url, reqObj.toString());
        getServerGateway().getWorkManager().enqueue(request);

        // Mirroring runs after the POST is queued. A listed plugin that is not found is logged and
        // skipped. Each mirror call gets a null listener, so its result is not tracked.
        List<String> pluginNames = RaveSettings.getAsList(RaveSettings.DataMirror.Leaderboards);
        if(pluginNames != null) {
            for(String pluginKeyName : pluginNames) {
                RaveConnectPlugin plugin = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin(pluginKeyName);
                if(plugin == null) {
                    RaveLog.e(TAG, "Listed mirror plugin for leaderboards is not found ["+pluginKeyName+"]");
                } else {
                    plugin.mirrorSubmitScore(leaderboardKey, score, null);
                }
            }
        }
    }

    /**
     * A listener both registers the callback and forces a server fetch; without one, a fetch
     * starts only if requestUpdate() is true. Either way the result is read from the cache once
     * the fetch is started, then merged with the local high score.
     */
    @Override
    public List<RaveScore> getLeaderboardScores(RaveLeaderboardsRequest leaderboardArg) {
        assertInitialized();

        // register the callback
        if(leaderboardArg.getListener() != null) {
            MidaLor.getManager().getMeManager().setOperationCallback(createCompletionCallback(TAG, leaderboardArg.getListener()));
        }

        // perform the get leaderboard
        if(leaderboardArg.getListener() != null || leaderboardArg.requestUpdate()) {
            MidaLor.getManager().getMeManager().getLeaderboardScores(leaderboardArg);
        }

        // load cached leaderboard scores
        RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
        LeaderboardView view = cache.loadLeaderboardView(leaderboardArg);

        // Passes the request's version so the local high score comes from the matching leaderboard
        // version.
        return postProcess(leaderboardArg.getKey(), leaderboardArg.getVersion(), view);
    }

    /**
     * Same callback-then-fetch order as updateLeaderboards, for a single key.
     */
    @Override
    public void updateLeaderboard(String key, RaveCompletionListener listener) {
        assertInitialized();
        MidaLor.getManager().getMeManager().setOperationCallback(createCompletionCallback(TAG, listener));
        MidaLor.getManager().getMeManager().getLeaderboard(key);
    }

    /**
     * A missing view yields an empty list and injection still runs, so a local high score can show
     * up before any page is cached.
     */
    private List<RaveScore> postProcess(String leaderboardKey, int leaderboardVersion, LeaderboardView view) {
        List<RaveScore> scores;
        if (view != null) {
            scores = convert(view.getScoreList());
        } else {
            scores = new ArrayList<>();
        }

        injectLocalGlobalScore(leaderboardKey, leaderboardVersion, view, scores);

        return scores;
    }

    /**
     * Null input gives an empty list; capacity is set to the input size.
     */
    private List<RaveScore> convert(List<Score> scores) {
        ArrayList<RaveScore> raveScores = new ArrayList<>(scores == null ? 0 : scores.size());
        if (scores != null) {
            for (Score s : scores) {
                raveScores.add(new RaveScoreImpl(s));
            }
        }
        return raveScores;
    }

    /**
     * True when left ranks at least as well as right: ascending boards favour lower values, others
     * higher. Ties count as better. For example, ascending (5,7) and (7,7) are true and (8,7) is
     * false.
     */
    private boolean scoreIsBetter(boolean ascending, int left, int right) {
        if (ascending) {
            return right >= left;
        }
        return left >= right;
    }

    /**
     * Merges the cached local high score into a page of server scores, editing the list in place.
     * Nothing happens if that leaderboard version is not cached or has no local high score. If the
     * player's own row is on the page and the local score is at least as good, that row is removed
     * and a new one injected. Guests always get a row injected.
     */
    private void injectLocalGlobalScore(String leaderboardKey, int leaderboardVersion, LeaderboardView view, List<RaveScore> scores) {
        RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
        Leaderboard lb = cache.loadLeaderboardByKeyAndVersion(leaderboardKey, leaderboardVersion);
        if (lb == null) return;

        String myRaveId = getCachedRaveID();

        // Guest rows are matched by the same fixed id that createFakeScore gives its guest rows.
        if (MidaLor.isLoggedInAsGuest()) {
            myRaveId = "00000000000000000000000000000000";
        }

        // 1) Check if we need to inject a score --------------------------------------------------
        // Compare high score against any score in the list (I'm in the list and it's worse, high score is better than some score)
        Integer localScore = lb.getHighScore();
        if(localScore == null) {
            return;
        }

        // The seed is the worst value for the board's order so page scores can replace it;
        // descending boards start at 0, ascending ones at Integer.MAX_VALUE.
        int highScore = 0;

        Integer myScoreInView = null;
        int myScoreInViewIdx = -1;
        boolean inject = false;
        boolean removedOnPage = false;
        Integer replacedPosition = null;

        boolean isAscending = lb.getIsAsc();

        if (isAscending) {
            highScore = Integer.MAX_VALUE;
        }

        // One pass finds the page's best score and the player's row; if the id appears more than
        // once, the last match is kept.
        for(int i=0; i < scores.size(); i++) {
            RaveScore s = scores.get(i);
            if (scoreIsBetter(isAscending, s.getScore(), highScore)) {
                highScore = s.getScore();
            }
            if (s.getUserRaveId().equals(myRaveId)) {
                myScoreInView = s.getScore();
                myScoreInViewIdx = i;
            }
        }

        // replacedPosition keeps the server rank so an off-page-1 replacement can reuse it;
        // removeScore shifts later rows up by one.
        if (myScoreInView != null) {
            if (scoreIsBetter(isAscending, localScore, myScoreInView)) {
                replacedPosition = scores.get(myScoreInViewIdx).getPosition();
                removeScore(myScoreInViewIdx, scores);
                inject = true;
                removedOnPage = true;
            }
        }

        if (MidaLor.isLoggedInAsGuest()) {
            inject = true;
        }

        // 2) If so, inject the score -------------------------------------------------------------
        if (!inject)
            return;

        // Off page 1, the local score takes the row it replaced, with the server's position.
        if (removedOnPage && (view.getQPage() == null || view.getQPage().intValue() != 1)) {
            injectScore(localScore, replacedPosition, scores, myScoreInViewIdx, false);
            return;
        }

        // Taken unless this is page 1 and the local score beats the page's best. It looks for the
        // first row the local score beats while not beating the row before it. For example,
        // descending 100,80,60 with local 70 stops at 60, so 70 goes in at index 2 with position 3
        // and 60 becomes position 4.
        if (view == null || view.getQPage() == null || view.getQPage().intValue() != 1 || !scoreIsBetter(isAscending, localScore, highScore)) {
            int index = 0;
            int lastScore = 0;
            int position = 0;
            boolean injectBetween = false;
            for (RaveScore s : scores) {
                position = s.getPosition();
                if (index > 0) {
                    if (!scoreIsBetter(isAscending, localScore, lastScore) && scoreIsBetter(isAscending, localScore, s.getScore())) {
                        injectBetween = true;
                        break;
                    }
                }
                lastScore = s.getScore();
                index++;
            }
            if (injectBetween) {
                // Size is measured before insertion: on a full page the new row pushes one past
                // the page size, so the last row is dropped.
                boolean removeLast = view != null && view.getQPageSize().intValue() >= 0 && scores.size() >= view.getQPageSize().intValue();
                injectScore(localScore, position, scores, index, removeLast);
                return;
            } else {
                // With no slot between rows, either the local score beats the first row and goes
                // first at position 1, or it is worse than all rows. In that case it is appended
                // one past the last position, which for an empty list is position 1.
                if(scoreIsBetter(isAscending, localScore, highScore)) {
                    injectScore(localScore, 1, scores, 0, false);
                    return;
                } else {
                    injectScore(localScore, ++position, scores, index, false);
                    return;
                }
            }
        } else {
            // Get the page of results && Get this page's high score && Inject local at top of result scores
            boolean removeLast = view.getQPageSize().intValue() >= 0 && scores.size() >= view.getQPageSize().intValue() && !removedOnPage;
            // The last row is dropped only when the page is full and nothing was removed, since a
            // removal already freed a slot.
            injectScore(localScore, 1, scores, 0, removeLast);
            return;
        }
    }

    /**
     * Later rows move up one position before the row is removed; removing index 1 from positions
     * 1,2,3 leaves 1,2. The cast holds because convert and createFakeScore build only
     * RaveScoreImpl rows.
     */
    private void removeScore(int index, List<RaveScore> scores) {
        for(int i = index + 1;i<scores.size();i++) {
            RaveScore s = scores.get(i);
            ((RaveScoreImpl)s).overridePosition(s.getPosition().intValue() - 1);
        }
        scores.remove(index);
    }

    /**
     * Rows from index onward move down one position, then the new row is inserted at index with
     * the given position; removeLast trims the tail afterwards.
     */
    private void injectScore(Integer score, Integer position, List<RaveScore> scores, int index, boolean removeLast) {
        for(int i=index; i<scores.size(); i++) {
            RaveScore s = scores.get(i);
            ((RaveScoreImpl)s).overridePosition(s.getPosition().intValue() + 1);
        }
        scores.add(index, createFakeScore(score.intValue(), position.intValue()));
        if (removeLast) {
            scores.remove(scores.size() - 1);
        }
    }

    /**
     * Builds the local row with -1 in both id slots. Guests get a fixed id and the name Guest.
     * Otherwise the current user supplies id, name and picture. If no current user is set, the
     * cached meta user supplies id and name, and either may be null.
     */
    private RaveScore createFakeScore(int score, int position) {
        if (MidaLor.isLoggedInAsGuest()) {
            return new RaveScoreImpl(new Score(
                    -1L,
                    "00000000000000000000000000000000", // guest rave id
                    "Guest",
                    "",
                    score,
                    position,
                    -1L
            ));
        } else {
            RaveUser currentUser = MidaLor.getCurrentUser();

            if (currentUser != null) {
                return new RaveScoreImpl(new Score(
                        -1L,
                        currentUser.getRaveId(),
                        currentUser.getDisplayName(),
                        currentUser.getPictureURL(),
                        score,
                        position,
                        -1L
                ));
            } else {

                String myRaveId = getCachedRaveID();
                String myDisplayName = getCachedDisplayName();

                // If currentUser is not set, create RaveScore with minimum information available from cache
                return new RaveScoreImpl(new Score(
                        -1L,
                        myRaveId,
                        myDisplayName,
                        "",
                        score,
                        position,
                        -1L
                ));
            }
        }
    }

    // leaderboard from cache
    @Override
    public Integer getHighScore(String leaderboardKey) {
        // Reads the cached record through getLeaderboard, so no fetch happens and an uncached key
        // returns null; the two position lookups below work the same way.
        assertInitialized();
        RaveLeaderboard leaderboard = getLeaderboard(leaderboardKey);
        if (leaderboard != null) {
            return leaderboard.getHighScore();
        }
        return null;
    }

    @Override
    public Integer getGlobalPosition(String leaderboardKey) {
        assertInitialized();
        RaveLeaderboard leaderboard = getLeaderboard(leaderboardKey);
        if (leaderboard != null) {
            return leaderboard.getGlobalPosition();
        }
        return null;
    }

    @Override
    public Integer getFriendsPosition(String leaderboardKey) {
        assertInitialized();
        RaveLeaderboard leaderboard = getLeaderboard(leaderboardKey);
        if (leaderboard != null) {
            return leaderboard.getFriendsPosition();
        }
        return null;
    }

    /**
     * Both helpers read the meta user held by the authentication manager and return null when none
     * is set; the cast requires that manager to be a RaveCoreAuthentication.
     */
    private String getCachedRaveID() {
        RaveMetaUser metaUser = ((RaveCoreAuthentication) MidaLor.authenticationManager).getMetaUser();
        return metaUser == null ? null : metaUser.getRaveId();
    }

    private String getCachedDisplayName() {
        RaveMetaUser metaUser = ((RaveCoreAuthentication) MidaLor.authenticationManager).getMetaUser();
        return metaUser == null ? null : metaUser.getDisplayName();
    }
}
