// Stands in for the game's backend server: friends and followers lists between users.
package co.midalor.stubs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Friends lists (requests sent and received, accepting, rejecting, cancelling, removing, request
 * tokens), following lists, and the sync that fills lists from an outside network or from
 * phonebook emails. Lists are named by the client; a name ending in "._friend" holds friends,
 * any other name followers.
 */
final class SocialEndpoints extends Endpoints {

    /** The source a sync through a link key adds to the lists. */
    private static final Map<String, String> SOURCES = new HashMap<>();

    static {
        SOURCES.put("facebook", "facebook");
        SOURCES.put("google_id", "google");
        SOURCES.put("gplus", "gplus");
        SOURCES.put("phonebook", "phonebook");
    }

    /** Friendships and follows made inside the game itself carry this source. */
    static final String GAME_SOURCE = "gg";

    SocialEndpoints(BackendStandIn server, Store store) {
        super(server, store);
    }

    @Override
    void register(Router r) {
        r.add("GET", "/me/friends/{list}/contacts", c -> users(store.friendsList(c.var("list")).get(me(c).uuid)));
        r.add("DELETE", "/me/friends/{list}/contacts/{uuid}", this::unfriend);
        r.add("POST", "/me/friends/{list}/requests", this::sendRequest);
        r.add("GET", "/me/friends/{list}/requests/{kind}", this::requests);
        r.add("DELETE", "/me/friends/{list}/requests/sent/{uuid}", this::cancelRequest);
        r.add("PUT", "/me/friends/{list}/requests/received/{uuid}", this::acceptRequest);
        r.add("DELETE", "/me/friends/{list}/requests/received/{uuid}", this::rejectRequest);
        r.add("POST", "/me/friends/{list}/requests/token", this::newToken);
        r.add("POST", "/me/friends/requests/{token}/claim", this::claimToken);
        r.add("POST", "/me/following/{list}", this::follow);
        r.add("DELETE", "/me/following/{list}/contacts/{uuid}", this::unfollow);
        r.add("GET", "/me/following/{list}/contacts", c -> users(store.followingList(c.var("list")).get(me(c).uuid)));
        r.add("GET", "/me/followers/{list}/contacts", this::followers);
        r.add("POST", "/me/contact_lists/sync/external/{key}", this::sync);
        r.add("POST", "/me/contacts", c -> addContacts(c, null));
        r.add("POST", "/me/contacts/facebook", c -> addContacts(c, "facebook"));
        r.add("POST", "/me/contacts/google_id", c -> addContacts(c, "google_id"));
        r.add("POST", "/me/contacts/gplus", c -> addContacts(c, "gplus"));
        r.add("GET", "/me/contacts", this::contacts);
        r.add("DELETE", "/me/contacts", this::deleteContact);
        r.add("GET", "/me/contacts/facebook", this::facebookContacts);
        r.add("GET", "/me/applications/{app}/contacts", this::applicationContacts);
        r.add("GET", "/me/applications/{app}/users", this::applicationUsers);
    }

    // ---- friends

    private Object unfriend(Call c) {
        Store.User u = me(c);
        String other = c.var("uuid").toLowerCase();
        Map<String, Map<String, Set<String>>> list = store.friendsList(c.var("list"));
        Map<String, Set<String>> mine = list.get(u.uuid);
        if (mine == null || mine.remove(other) == null) {
            throw new ApiError(404, "Not a friend");
        }
        Map<String, Set<String>> theirs = list.get(other);
        if (theirs != null) {
            theirs.remove(u.uuid);
        }
        return done();
    }

    private Object sendRequest(Call c) {
        Store.User u = me(c);
        Store.User other = store.existingUser(Json.str(c.json(), "friend_uuid"));
        String listKey = c.var("list");
        if (other == u) {
            throw new ApiError(700, "Cannot befriend yourself");
        }
        Map<String, Set<String>> mine = store.friendsList(listKey).get(u.uuid);
        if (mine != null && mine.containsKey(other.uuid)) {
            throw new ApiError(409, "Already friends");
        }
        sent(listKey, u.uuid).put(other.uuid, store.now());
        return done();
    }

    /** Requests the user sent ("sent") or was sent ("received"), each with the other user. */
    private Object requests(Call c) {
        Store.User u = me(c);
        String kind = c.var("kind");
        Map<String, Map<String, Long>> requests = store.friendRequests.getOrDefault(c.var("list"), Collections.emptyMap());
        List<Object> out = new ArrayList<>();
        if (kind.equals("sent")) {
            for (Map.Entry<String, Long> e : requests.getOrDefault(u.uuid, Collections.emptyMap()).entrySet()) {
                out.add(request(e.getKey(), e.getValue()));
            }
        } else if (kind.equals("received")) {
            for (Map.Entry<String, Map<String, Long>> sender : requests.entrySet()) {
                Long time = sender.getValue().get(u.uuid);
                if (time != null) {
                    out.add(request(sender.getKey(), time));
                }
            }
        } else {
            return null;
        }
        return Json.obj("requests", Json.arr(out));
    }

    private Object cancelRequest(Call c) {
        Store.User u = me(c);
        if (sent(c.var("list"), u.uuid).remove(c.var("uuid").toLowerCase()) == null) {
            throw new ApiError(404, "No such friend request");
        }
        return done();
    }

    private Object acceptRequest(Call c) {
        Store.User u = me(c);
        String sender = c.var("uuid").toLowerCase();
        if (sent(c.var("list"), sender).remove(u.uuid) == null) {
            throw new ApiError(404, "No such friend request");
        }
        store.befriend(c.var("list"), u.uuid, sender, GAME_SOURCE);
        return done();
    }

    private Object rejectRequest(Call c) {
        Store.User u = me(c);
        if (sent(c.var("list"), c.var("uuid").toLowerCase()).remove(u.uuid) == null) {
            throw new ApiError(404, "No such friend request");
        }
        return done();
    }

    /** A token anyone can claim to become the user's friend on the list. */
    private Object newToken(Call c) {
        String token = store.newId();
        store.friendTokens.put(token, new String[] {me(c).uuid, c.var("list")});
        return Json.obj("token", token);
    }

    private Object claimToken(Call c) {
        Store.User u = me(c);
        String[] token = store.friendTokens.get(c.var("token"));
        if (token == null || store.user(token[0]) == null) {
            throw new ApiError(404, "Unknown friend request token");
        }
        if (token[0].equals(u.uuid)) {
            throw new ApiError(700, "Cannot claim your own friend request token");
        }
        store.befriend(token[1], u.uuid, token[0], GAME_SOURCE);
        return done();
    }

    // ---- following

    private Object follow(Call c) {
        Store.User u = me(c);
        List<String> uuids = Json.strings(c.json(), "followed_uuids");
        for (String uuid : uuids) {
            store.existingUser(uuid);
            if (uuid.equalsIgnoreCase(u.uuid)) {
                throw new ApiError(700, "Cannot follow yourself");
            }
        }
        for (String uuid : uuids) {
            store.follow(c.var("list"), u.uuid, uuid.toLowerCase(), GAME_SOURCE);
        }
        return done();
    }

    private Object unfollow(Call c) {
        Map<String, Set<String>> mine = store.followingList(c.var("list")).get(me(c).uuid);
        if (mine == null || mine.remove(c.var("uuid").toLowerCase()) == null) {
            throw new ApiError(404, "Not following");
        }
        return done();
    }

    private Object followers(Call c) {
        Store.User u = me(c);
        Map<String, Set<String>> followers = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Set<String>>> e : store.followingList(c.var("list")).entrySet()) {
            Set<String> sources = e.getValue().get(u.uuid);
            if (sources != null) {
                followers.put(e.getKey(), sources);
            }
        }
        return users(followers);
    }

    // ---- sync from outside

    /**
     * Adds to the named lists the users the outside account is friends with (by the credentials
     * under the link key), or for "phonebook" the users with the given emails.
     */
    private Object sync(Call c) {
        Store.User u = me(c);
        JSONObject body = c.json();
        String key = c.var("key");
        List<String> found = new ArrayList<>();
        if (key.equals("phonebook")) {
            for (String email : Json.strings(body, "emails")) {
                Store.User other = store.userByEmail(email);
                if (other != null && other != u) {
                    found.add(other.uuid);
                }
            }
        } else {
            for (String uuid : outsideFriends(key, Json.child(body, key))) {
                if (!uuid.equals(u.uuid)) {
                    found.add(uuid);
                }
            }
        }
        String source = SOURCES.getOrDefault(key, key);
        for (String listKey : Json.strings(body, "list_names")) {
            for (String uuid : found) {
                if (listKey.endsWith("._friend")) {
                    store.befriend(listKey, u.uuid, uuid, source);
                } else {
                    store.follow(listKey, u.uuid, uuid, source);
                }
            }
        }
        return done();
    }

    // ---- contacts

    /**
     * Adds contacts: the users named by username, email or uuid (with the body's source), or with
     * a link key the users the outside account is friends with.
     */
    private Object addContacts(Call c, String provider) {
        Store.User u = me(c);
        JSONObject body = c.json();
        List<Store.User> found = new ArrayList<>();
        String source;
        if (provider == null) {
            source = Json.str(body, "source") != null ? Json.str(body, "source") : GAME_SOURCE;
            for (String name : Json.strings(body, "usernames")) {
                found.add(store.userByUsername(name));
            }
            for (String email : Json.strings(body, "emails")) {
                found.add(store.userByEmail(email));
            }
            for (String uuid : Json.strings(body, "uuids")) {
                found.add(store.user(uuid));
            }
        } else {
            source = SOURCES.get(provider);
            // Google+ sends its token under the Google key
            JSONObject token = Json.child(body, provider.equals("gplus") ? "google_id" : provider);
            for (String uuid : outsideFriends(provider, token)) {
                found.add(store.user(uuid));
            }
        }
        for (Store.User other : found) {
            if (other != null && other != u) {
                u.contacts.computeIfAbsent(other.uuid, k -> new LinkedHashSet<>()).add(source);
            }
        }
        return done();
    }

    private Object contacts(Call c) {
        Store.User u = me(c);
        String thirdParty = c.query("with_third_party");
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : u.contacts.entrySet()) {
            Store.User other = store.user(e.getKey());
            if (other != null) {
                JSONObject contact = contactJson(other, e.getValue());
                if (thirdParty != null && other.links.containsKey(thirdParty)) {
                    Json.put(contact, "third_party_source", thirdParty);
                }
                out.add(contact);
            }
        }
        int offset = c.query("offset") == null ? 0 : Integer.parseInt(c.query("offset"));
        int limit = c.query("limit") == null ? out.size() : Integer.parseInt(c.query("limit"));
        int from = Math.min(out.size(), Math.max(0, offset));
        return Json.arr(out.subList(from, Math.min(out.size(), from + Math.max(0, limit))));
    }

    private Object deleteContact(Call c) {
        Store.User u = me(c);
        String uuid = Json.str(Json.child(c.json(), "user"), "uuid");
        if (uuid == null || u.contacts.remove(uuid.toLowerCase()) == null) {
            throw new ApiError(404, "Not a contact");
        }
        return done();
    }

    private Object facebookContacts(Call c) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : me(c).contacts.entrySet()) {
            Store.User other = store.user(e.getKey());
            if (other != null && e.getValue().contains("facebook")) {
                out.add(Json.obj("user", store.contactJson(other), "source", "facebook"));
            }
        }
        return Json.arr(out);
    }

    /** The user's contacts and friends who use the application. */
    private Object applicationContacts(Call c) {
        Store.User u = me(c);
        List<Object> out = new ArrayList<>();
        for (String uuid : store.circle(u.uuid)) {
            Store.User other = store.user(uuid);
            if (other != null && other.apps.contains(c.var("app"))) {
                Set<String> sources = new LinkedHashSet<>(u.contacts.getOrDefault(uuid, Collections.emptySet()));
                for (Map<String, Map<String, Set<String>>> list : store.friends.values()) {
                    sources.addAll(list.getOrDefault(u.uuid, Collections.emptyMap()).getOrDefault(uuid, Collections.emptySet()));
                }
                out.add(contactJson(other, sources));
            }
        }
        return Json.arr(out);
    }

    /** Users of the application in random order, without the user, blocked users and maybe contacts. */
    private Object applicationUsers(Call c) {
        Store.User u = me(c);
        boolean excludeContacts = "true".equals(c.query("exclude_contacts"));
        Set<String> contacts = store.circle(u.uuid);
        List<Store.User> users = new ArrayList<>();
        for (Store.User other : store.users.values()) {
            if (other != u && other.apps.contains(c.var("app")) && !u.blocked.contains(other.uuid)
                    && !(excludeContacts && contacts.contains(other.uuid))) {
                users.add(other);
            }
        }
        Collections.shuffle(users);
        int limit = c.query("limit") == null ? users.size() : Integer.parseInt(c.query("limit"));
        List<Object> out = new ArrayList<>();
        for (Store.User other : users.subList(0, Math.min(users.size(), Math.max(0, limit)))) {
            out.add(store.publicJson(other));
        }
        return Json.arr(out);
    }

    // ---- helpers

    /** The users linked to the friends of the outside account whose credentials are given. */
    private List<String> outsideFriends(String provider, JSONObject credentials) {
        String token = null;
        for (String name : new String[] {"token", "id_token", "auth_token", "access_token"}) {
            if (token == null) {
                token = Json.str(credentials, name);
            }
        }
        String[] account = store.externalAccounts.get(provider + "\n" + token);
        if (account == null) {
            throw new ApiError(401, "Token not accepted by " + provider);
        }
        List<String> found = new ArrayList<>();
        for (String uid : store.externalFriends.getOrDefault(provider + "\n" + account[0], Collections.emptySet())) {
            Store.User other = store.userByLink(provider, uid);
            if (other != null) {
                found.add(other.uuid);
            }
        }
        return found;
    }

    private JSONObject contactJson(Store.User other, Set<String> sources) {
        return Json.obj("user", store.contactJson(other), "source", Json.arr(sources));
    }

    private Map<String, Long> sent(String listKey, String sender) {
        return store.friendRequests.computeIfAbsent(listKey, k -> new HashMap<>())
                .computeIfAbsent(sender, k -> new LinkedHashMap<>());
    }

    private JSONObject request(String uuid, long time) {
        Store.User other = store.user(uuid);
        return Json.obj("user", other != null ? store.publicJson(other) : Json.obj("uuid", uuid), "ts", Json.date(time));
    }

    /** {"users": [...]} for the users of a list, each with the sources it came from. */
    private JSONObject users(Map<String, Set<String>> entries) {
        List<Object> out = new ArrayList<>();
        if (entries != null) {
            for (Map.Entry<String, Set<String>> e : entries.entrySet()) {
                Store.User other = store.user(e.getKey());
                if (other != null) {
                    JSONObject user = store.publicJson(other);
                    Json.put(user, "sources", Json.arr(e.getValue()));
                    out.add(user);
                }
            }
        }
        return Json.obj("users", Json.arr(out));
    }
}
