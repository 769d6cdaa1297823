/*
 * Carries the parameters of one leaderboard score query. In these fields -1 means unset. The
 * constructor rejects a missing key, resolves the current user's id when mine is set, and for a
 * guest substitutes the cached high score. It only logs when the paging parameters are incomplete.
 * The nested builder collects the same values with the same defaults and hands them to the
 * constructor in build.
 */
package co.midalor.sdk.core;

import android.text.TextUtils;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.sdk.internal.core.auth.RaveMetaUser;
import co.midalor.util.logger.RaveLog;

public class RaveLeaderboardsRequest {

    /**
     * An instance field, used only as the log tag for this request's warnings.
     */
    String TAG = getClass().getSimpleName();
    private String key;
    /**
     * The sentinel -1 means not set, and the constructor's checks compare against it. An explicit
     * -1 is therefore indistinguishable from leaving the value out.
     */
    private int pageSize = -1;
    private int page = -1;
    private int adjacent = -1;
    private int score = -1;
    private boolean contacts = false;
    private int version = -1;
    private boolean update = false;
    private boolean mine = false;
    private RaveCompletionListener listener;
    /**
     * This has no setter and no constructor parameter. It is filled only when mine is true and the
     * current user is not a guest.
     */
    private String uuid = null;

    public String getKey() {
        return key;
    }

    public int getAdjacent() {
        return adjacent;
    }

    public boolean isContacts() {
        return contacts;
    }

    public int getScore() {
        return score;
    }

    public int getVersion() {
        return version;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPage() {
        return page;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * This reports the update flag, which only the constructor or builder.update can set.
     */
    public boolean requestUpdate() {
        return update;
    }

    public boolean isMine() {
        return mine;
    }

    public RaveCompletionListener getListener() {
        return listener;
    }

    /**
     * LeaderboardsRequestBuilder is the usual way to create a request
     *
     * @param key
     * @param page
     * @param pageSize
     * @param adjacent
     * @param mine
     * @param contacts
     * @param score
     * @param version
     * @param update
     *
     * @param listener
     */
    public RaveLeaderboardsRequest(String key, int page, int pageSize, int adjacent, boolean mine, boolean contacts, int score, int version, boolean update, RaveCompletionListener listener) {


        // TextUtils.isEmpty is true for both null and "". The check runs before any field is
        // assigned, so an invalid key never produces a partly built request.
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Invalid key argument");
        }


        if (mine) {
            // use the current user's id unless logged in as guest
            RaveMetaUser metaUser = ((RaveCoreAuthentication) MidaLor.authenticationManager).getMetaUser();
            // The cast throws ClassCastException if the authentication manager is another
            // implementation. A guest or a missing meta user leaves uuid null.
            uuid = metaUser != null && !MidaLor.isLoggedInAsGuest() ? metaUser.getRaveId() : null;
        }

        // fetch cached highScore for user if necessary
        if (MidaLor.isLoggedInAsGuest() && mine && score == -1) {
            // A guest asking for their own scores with no explicit score gets their cached high
            // score instead. For example, a cached high score of 420 makes score 420 while uuid
            // stays null, which satisfies the later page/score/mine check.
            Integer highScore = MidaLor.getManager().getMeManager().getCache().getHighScore(key);
            if (highScore != null) {
                score = highScore;
            } else {
                // This branch only logs. The request is still built with score -1.
                RaveLog.e(TAG, "Can't fetch scores by user who is guest with no score");
            }
        }

        // make sure we have either pageSize or adjacent set
        // log an error if neither is set

        if (pageSize == -1 && adjacent == -1) {
            // This case is logged and not thrown. A request with neither pageSize nor adjacent set
            // is still constructed and returned.
            RaveLog.e(TAG, "Must have either PageSize or Adjacent scores set");
        }
        // uuid here is the value resolved above, so a non-guest with mine set passes even when
        // page and score are both -1.
        if (uuid == null && score == -1 && page == -1) {
            RaveLog.e(TAG, "Must have either Page, score, or Mine param set");
        }

        // Fields are assigned after the checks, and score may already hold the guest's substituted
        // high score rather than the caller's value.
        this.key = key;
        this.page = page;
        this.pageSize = pageSize;
        this.adjacent = adjacent;
        this.mine = mine;
        this.contacts = contacts;
        this.score = score;
        this.version = version;
        this.listener = listener;
        this.update = update;
    }

    /**
     * Setters only store values. Key validation and the authentication lookups happen in build, so
     * they reflect the login state at that moment.
     */
    public static class LeaderboardsRequestBuilder {
        private String key;
        private int pageSize = -1;
        private int page = -1;
        private int adjacent = -1;
        private boolean mine = false;
        private boolean contacts = false;
        private boolean update = false;
        private int score = -1;
        private int version = -1;
        RaveCompletionListener listener;

        public LeaderboardsRequestBuilder key(String key){
            this.key = key;
            return this;
        }

        public LeaderboardsRequestBuilder pageSize(int pageSize){
            this.pageSize = pageSize;
            return this;
        }

        public LeaderboardsRequestBuilder page(int page){
            this.page = page;
            return this;
        }

        public LeaderboardsRequestBuilder adjacent(int adjacent){
            this.adjacent = adjacent;
            return this;
        }

        public LeaderboardsRequestBuilder mine(boolean mine){
            this.mine = mine;
            return this;
        }

        public LeaderboardsRequestBuilder contacts(boolean contacts){
            this.contacts = contacts;
            return this;
        }

        public LeaderboardsRequestBuilder score(int score){
            this.score = score;
            return this;
        }

        public LeaderboardsRequestBuilder version(int version){
            this.version = version;
            return this;
        }

        public LeaderboardsRequestBuilder update(boolean update){
            this.update = update;
            return this;
        }

        public LeaderboardsRequestBuilder listener(RaveCompletionListener listener){
            this.listener = listener;
            return this;
        }

        public RaveLeaderboardsRequest build(){
            // The constructor takes these arguments by position, with page before pageSize, so
            // their order here must match its signature.
            return new RaveLeaderboardsRequest(key, page, pageSize, adjacent, mine, contacts, score, version, update, listener);
        }
    }



}
