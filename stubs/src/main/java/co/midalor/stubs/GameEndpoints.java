// Stands in for the game's backend server: leaderboards, achievements, gifts, save keys and config.
package co.midalor.stubs;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Scores kept per user (the better one wins) and ranked on request, globally or among the user's
 * contacts; achievement unlocks; gifts and gift requests between users, and gift content attached
 * to share requests; the user's save (app data) keys; the config bundle metadata.
 */
final class GameEndpoints extends Endpoints {

    GameEndpoints(BackendStandIn server, Store store) {
        super(server, store);
    }

    @Override
    void register(Router r) {
        r.add("GET", "/me/application/leaderboards", c -> leaderboards(me(c)));
        r.add("GET", "/me/application/leaderboards/{key}", c -> leaderboardJson(leaderboard(c.var("key")), me(c)));
        r.add("GET", "/me/application/leaderboards/{key}/scores", c -> scores(c, false));
        r.add("GET", "/me/application/leaderboards/{key}/scores/contacts", c -> scores(c, true));
        r.add("POST", "/me/application/leaderboards/{key}/scores", this::submitScore);
        r.add("GET", "/me/application/achievements", c -> achievements(me(c)));
        r.add("PUT", "/me/application/achievements/{key}", this::unlock);
        r.add("GET", "/applications/{app}/gift_types", this::giftTypes);
        r.add("GET", "/me/gifts", c -> gifts(store.gifts, me(c)));
        r.add("POST", "/me/gifts", c -> send(c, store.gifts, false));
        r.add("PUT", "/me/gifts/{id}", c -> dropGift(c, store.gifts));
        r.add("DELETE", "/me/gifts/{id}", c -> dropGift(c, store.gifts));
        r.add("POST", "/me/gifts/external", this::sendExternal);
        r.add("GET", "/me/requests", c -> gifts(store.giftRequests, me(c)));
        r.add("POST", "/me/requests", c -> send(c, store.giftRequests, true));
        r.add("PUT", "/me/requests/{id}", this::grantRequest);
        r.add("DELETE", "/me/requests/{id}", c -> dropGift(c, store.giftRequests));
        r.add("POST", "/me/gift_content/{source}/{externalId}", this::attachGiftContent);
        r.add("GET", "/gift_content/{source}/{externalId}", c -> giftContent(c, false));
        r.add("DELETE", "/gift_content/{source}/{externalId}", c -> giftContent(c, true));
        r.add("GET", "/me/application/save_keys", this::saveKeyState);
        r.add("GET", "/me/application/save_keys/available", c -> Json.obj("uuids", Json.arr(me(c).saveKeys.available)));
        r.add("POST", "/me/application/save_keys", this::createSaveKey);
        r.add("PUT", "/me/application/save_keys/unresolve", this::unresolveSaveKeys);
        r.add("PUT", "/me/application/save_keys/{key}", this::selectSaveKey);
        r.add("DELETE", "/me/application/save_keys/{key}", this::deleteSaveKey);
        r.add("GET", "/users/{uuid}/save_key", this::userSaveKey);
        r.add("POST", "/application/users/save_keys", this::userSaveKeys);
        r.add("GET", "/applications/{app}/config", this::config);
    }

    // ---- leaderboards

    private Store.Leaderboard leaderboard(String key) {
        int at = key.indexOf('@');
        Store.Leaderboard lb = store.leaderboards.get(at < 0 ? key : key.substring(0, at));
        if (lb == null) {
            throw new ApiError(404, "No leaderboard " + key);
        }
        return lb;
    }

    private Object leaderboards(Store.User me) {
        List<Object> out = new ArrayList<>();
        for (Store.Leaderboard lb : store.leaderboards.values()) {
            out.add(leaderboardJson(lb, me));
        }
        return Json.arr(out);
    }

    /** A leaderboard, with the user's high score and positions when a user is given. */
    private JSONObject leaderboardJson(Store.Leaderboard lb, Store.User me) {
        JSONObject o = Json.obj(
                "key", lb.key,
                "name", lb.name,
                "sorter", new ArrayList<>(store.leaderboards.keySet()).indexOf(lb.key),
                "is_asc", lb.ascending,
                "entries", lb.scores.size(),
                "version", 1,
                "latest_version", 1);
        Store.Score mine = me == null ? null : lb.scores.get(me.uuid);
        if (mine != null) {
            Json.put(o, "high_score", mine.value);
            Json.put(o, "highScoreTimestamp", mine.time);
            Json.put(o, "global_position", indexOf(ranked(lb, null), me.uuid) + 1);
            Json.put(o, "contacts_position", indexOf(ranked(lb, contactsOf(me)), me.uuid) + 1);
        }
        return o;
    }

    /**
     * One page of ranked scores. "user_uuid" or "score" with "adjacent" gives the scores around
     * that user or score; "user_uuid" alone the page that holds the user; else "page" and
     * "page_size" (no size: all scores).
     */
    private Object scores(Call c, boolean contacts) {
        Store.User me = me(c);
        Store.Leaderboard lb = leaderboard(c.var("key"));
        List<Store.Score> ranked = ranked(lb, contacts ? contactsOf(me) : null);
        int page = number(c.query("page"));
        int pageSize = number(c.query("page_size"));
        int adjacent = number(c.query("adjacent"));
        int score = number(c.query("score"));
        String user = c.query("user_uuid");
        int center = user != null ? indexOf(ranked, user.toLowerCase()) : -1;
        boolean found = center >= 0;
        if (!found && score != -1) {
            center = 0;
            while (center < ranked.size() && !lb.better(score, ranked.get(center).value)) {
                center++;
            }
        }
        int from = 0;
        int to = ranked.size();
        if (adjacent > 0 && center >= 0) {
            from = Math.max(0, center - adjacent);
            to = Math.min(ranked.size(), center + adjacent + (found ? 1 : 0));
        } else if (pageSize > 0) {
            int p = page > 0 ? page : (center >= 0 ? center / pageSize + 1 : 1);
            from = Math.min(ranked.size(), (p - 1) * pageSize);
            to = Math.min(ranked.size(), from + pageSize);
        }
        List<Object> out = new ArrayList<>();
        for (int i = from; i < to; i++) {
            Store.Score s = ranked.get(i);
            Store.User u = store.user(s.uuid);
            JSONObject userJson = u == null ? Json.obj("uuid", s.uuid)
                    : Json.obj("uuid", u.uuid, "username", u.username, "display_name", u.displayName,
                            "profile_image_url", u.profileImageUrl);
            out.add(Json.obj("score", s.value, "position", i + 1, "user", userJson));
        }
        return Json.obj("scores", Json.arr(out));
    }

    private Object submitScore(Call c) {
        Store.User me = me(c);
        Store.Leaderboard lb = leaderboard(c.var("key"));
        JSONObject entry = Json.child(c.json(), "leaderboard");
        if (!entry.has("score")) {
            throw new ApiError(700, "score is required");
        }
        int value = entry.optInt("score");
        Long time = Json.parseDate(Json.str(entry, "timestamp"));
        Store.Score best = lb.scores.get(me.uuid);
        if (best == null || lb.better(value, best.value)) {
            lb.scores.put(me.uuid, new Store.Score(me.uuid, value, time != null ? time : store.now()));
        }
        return done();
    }

    /** Scores best first (earlier scores first among equal ones), of the given users or of all. */
    private List<Store.Score> ranked(Store.Leaderboard lb, Set<String> only) {
        List<Store.Score> list = new ArrayList<>();
        for (Store.Score s : lb.scores.values()) {
            if (only == null || only.contains(s.uuid)) {
                list.add(s);
            }
        }
        Comparator<Store.Score> byValue = Comparator.comparingInt(s -> s.value);
        list.sort((lb.ascending ? byValue : byValue.reversed()).thenComparingLong(s -> s.time));
        return list;
    }

    private Set<String> contactsOf(Store.User me) {
        Set<String> set = new LinkedHashSet<>(store.circle(me.uuid));
        set.add(me.uuid);
        return set;
    }

    private static int indexOf(List<Store.Score> scores, String uuid) {
        for (int i = 0; i < scores.size(); i++) {
            if (scores.get(i).uuid.equals(uuid)) {
                return i;
            }
        }
        return -1;
    }

    private static int number(String text) {
        try {
            return text == null ? -1 : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new ApiError(700, "Not a number: " + text);
        }
    }

    // ---- achievements

    private Object achievements(Store.User me) {
        List<Object> out = new ArrayList<>();
        int sorter = 0;
        for (Store.Achievement a : store.achievements.values()) {
            JSONObject o = Json.obj("uuid", a.uuid, "key", a.key, "name", a.name, "description", a.description,
                    "sorter", sorter++, "image_url", a.imageUrl);
            if (me != null) {
                Json.put(o, "unlocked", me.achievements.containsKey(a.key));
            }
            out.add(o);
        }
        return Json.arr(out);
    }

    private Object unlock(Call c) {
        Store.User me = me(c);
        String key = c.var("key");
        if (!store.achievements.containsKey(key)) {
            throw new ApiError(404, "No achievement " + key);
        }
        me.achievements.putIfAbsent(key, store.now());
        return done();
    }

    // ---- gifts

    private Object giftTypes(Call c) {
        List<Object> out = new ArrayList<>();
        for (Store.GiftType t : store.giftTypes.values()) {
            out.add(Json.obj("uuid", t.uuid, "key", t.key, "name", t.name, "can_request", t.canRequest,
                    "can_gift", t.canGift, "created_at", Json.date(t.createdAt)));
        }
        return Json.arr(out);
    }

    private Store.GiftType giftType(String id, String key) {
        for (Store.GiftType t : store.giftTypes.values()) {
            if (t.uuid.equals(id) || t.key.equals(key)) {
                return t;
            }
        }
        throw new ApiError(404, "No gift type " + (key != null ? key : id));
    }

    /** The gifts, or gift requests, addressed to the user. */
    private Object gifts(Map<String, Store.Gift> all, Store.User me) {
        List<Object> out = new ArrayList<>();
        for (Store.Gift g : all.values()) {
            if (g.to.equals(me.uuid)) {
                Store.User from = store.user(g.from);
                out.add(Json.obj("uuid", g.id, "gift_key", g.type.key, "created_at", Json.date(g.time),
                        "time_sent", Json.date(g.time), "user", from == null ? null : store.publicJson(from)));
            }
        }
        return Json.arr(out);
    }

    /** Sends a gift, or a request for one, to each user; says which users it reached and why not. */
    private Object send(Call c, Map<String, Store.Gift> into, boolean request) {
        Store.User me = me(c);
        JSONObject body = c.json();
        Store.GiftType type = giftType(Json.str(body, "gift_type_id"), Json.str(body, "key"));
        if (request ? !type.canRequest : !type.canGift) {
            throw new ApiError(403, "Gift type " + type.key + (request ? " cannot be requested" : " cannot be gifted"));
        }
        List<Object> succeeded = new ArrayList<>();
        List<Object> failed = new ArrayList<>();
        for (String uuid : Json.strings(body, "user_uuids")) {
            Store.User to = store.user(uuid);
            String reason = to == null ? "User not found"
                    : to == me ? "Cannot send to yourself"
                    : to.blocked.contains(me.uuid) ? "Blocked" : null;
            if (reason != null) {
                failed.add(Json.obj("uuid", uuid, "msg", reason));
            } else {
                String id = store.newId();
                into.put(id, new Store.Gift(id, me.uuid, to.uuid, type, store.now()));
                succeeded.add(to.uuid);
            }
        }
        return Json.obj("succeeded", Json.arr(succeeded), "failed", Json.arr(failed));
    }

    /** Accepting or rejecting a gift, or ignoring a request: it leaves the user's list. */
    private Object dropGift(Call c, Map<String, Store.Gift> all) {
        Store.User me = me(c);
        Store.Gift g = all.get(c.var("id"));
        if (g == null || !g.to.equals(me.uuid)) {
            throw new ApiError(404, "No such gift");
        }
        all.remove(g.id);
        return done();
    }

    /** Grants a request; with "add_gifts" the requested gift goes to the requester. */
    private Object grantRequest(Call c) {
        Store.User me = me(c);
        Store.Gift request = store.giftRequests.get(c.var("id"));
        if (request == null || !request.to.equals(me.uuid)) {
            throw new ApiError(404, "No such gift request");
        }
        store.giftRequests.remove(request.id);
        if (c.json().optBoolean("add_gifts") && store.user(request.from) != null) {
            String id = store.newId();
            store.gifts.put(id, new Store.Gift(id, me.uuid, request.from, request.type, store.now()));
        }
        return done();
    }

    /** Sends a gift to the users linked to the given Facebook and Google ids; answers the ids reached. */
    private Object sendExternal(Call c) {
        Store.User me = me(c);
        JSONObject gift = Json.child(c.json(), "external_gift");
        Store.GiftType type = giftType(null, Json.str(gift, "key"));
        JSONObject reached = new JSONObject();
        String[][] networks = {{"facebook_uids", "facebook"}, {"google_uids", "google_id"}};
        for (String[] network : networks) {
            List<Object> ids = new ArrayList<>();
            for (String uid : Json.strings(gift, network[0])) {
                Store.User to = store.userByLink(network[1], uid);
                if (to != null && to != me) {
                    String id = store.newId();
                    store.gifts.put(id, new Store.Gift(id, me.uuid, to.uuid, type, store.now()));
                    ids.add(uid);
                }
            }
            Json.put(reached, network[0], Json.arr(ids));
        }
        return reached;
    }

    private Object attachGiftContent(Call c) {
        me(c);
        JSONObject body = c.json();
        Store.GiftType type = giftType(null, Json.str(body, "gift_key"));
        store.giftContents.put(c.var("source") + "\n" + c.var("externalId"),
                new String[] {type.key, String.valueOf(body.optInt("count", 1))});
        return done();
    }

    private Object giftContent(Call c, boolean detach) {
        String key = c.var("source") + "\n" + c.var("externalId");
        String[] content = detach ? store.giftContents.remove(key) : store.giftContents.get(key);
        if (content == null) {
            throw new ApiError(404, "No gift content for " + c.var("externalId"));
        }
        return Json.obj("gift_key", content[0]);
    }

    // ---- save keys

    private Object saveKeyState(Call c) {
        Store.SaveKeys keys = me(c).saveKeys;
        return Json.obj("selected", keys.selected, "rejected", Json.arr(keys.rejected),
                "unresolved", Json.arr(keys.unresolved));
    }

    private Object createSaveKey(Call c) {
        String key = Json.str(c.json(), "uuid");
        requireId("uuid", key);
        me(c).saveKeys.add(key.toLowerCase());
        return done();
    }

    /** The given keys become unresolved, and the selection is cleared until one is chosen. */
    private Object unresolveSaveKeys(Call c) {
        Store.SaveKeys keys = me(c).saveKeys;
        for (String key : Json.strings(c.json(), "app_data_keys")) {
            requireId("app_data_keys", key);
            String k = key.toLowerCase();
            keys.add(k);
            keys.rejected.remove(k);
            if (!keys.unresolved.contains(k)) {
                keys.unresolved.add(k);
            }
        }
        keys.selected = null;
        return done();
    }

    /** Selects a key; the other unresolved keys and the previous selection become rejected. */
    private Object selectSaveKey(Call c) {
        String key = c.var("key");
        requireId("key", key);
        String k = key.toLowerCase();
        Store.SaveKeys keys = me(c).saveKeys;
        keys.add(k);
        List<String> others = new ArrayList<>(keys.unresolved);
        if (keys.selected != null) {
            others.add(keys.selected);
        }
        others.remove(k);
        for (String other : others) {
            if (!keys.rejected.contains(other)) {
                keys.rejected.add(other);
            }
        }
        keys.unresolved.clear();
        keys.rejected.remove(k);
        keys.selected = k;
        return done();
    }

    private Object deleteSaveKey(Call c) {
        String k = c.var("key").toLowerCase();
        Store.SaveKeys keys = me(c).saveKeys;
        if (!keys.available.remove(k)) {
            throw new ApiError(404, "No save key " + k);
        }
        keys.rejected.remove(k);
        keys.unresolved.remove(k);
        if (k.equals(keys.selected)) {
            keys.selected = null;
        }
        return done();
    }

    private Object userSaveKey(Call c) {
        me(c);
        Store.User u = store.existingUser(c.var("uuid"));
        if (u.saveKeys.selected == null) {
            throw new ApiError(404, "User has no selected save key");
        }
        return Json.obj("uuid", u.saveKeys.selected);
    }

    private Object userSaveKeys(Call c) {
        me(c);
        List<Object> sets = new ArrayList<>();
        for (String uuid : Json.strings(c.json(), "user_uuids")) {
            Store.User u = store.user(uuid);
            if (u != null && u.saveKeys.selected != null) {
                sets.add(Json.obj("user_uuid", u.uuid, "app_data_key_uuid", u.saveKeys.selected));
            }
        }
        return Json.obj("key_sets", Json.arr(sets));
    }

    // ---- config

    /** Config checks are on; the bundle is the one the run published, empty when there is none. */
    private Object config(Call c) {
        Store.ConfigBundle b = store.configBundle;
        JSONObject bundle = b == null ? new JSONObject() : Json.obj(
                "uuid", b.uuid,
                "name", b.name,
                "version", b.version,
                "md5", b.md5,
                "size", String.valueOf(b.zip.length),
                "uploaded_at", Json.date(b.uploadedAt),
                "url", server.fileUrl("/files/config/" + b.uuid + "/resources.zip"));
        return Json.obj("control", Json.obj("enabled", true, "suspend_checks", 0), "config_bundle", bundle);
    }
}
