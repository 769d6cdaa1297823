// Stands in for the game's backend server: everything it holds, in memory.
package co.midalor.stubs;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The state of the stand-in: users and their sessions, the game's catalogue (leaderboards,
 * achievements, gift types, config bundle) as a run sets it up, the outside accounts a run
 * declares, and everything the requests have created since. Endpoints read and change it under
 * the lock {@link BackendStandIn} holds while one request is handled.
 */
final class Store {

    /** Link keys the SDK's connect plugins send, with their reply key and user field. */
    static final Map<String, String[]> PROVIDERS = new LinkedHashMap<>();

    static {
        // auth key -> { key of the connect state in replies, uid field of the user }
        PROVIDERS.put("facebook", new String[] {"facebook", "fb_uid"});
        PROVIDERS.put("google_id", new String[] {"google", "google_uid"});
        PROVIDERS.put("gplus", new String[] {"gplus", "gp_uid"});
    }

    static final class User {
        final String uuid;
        String username;
        String email;
        String password;
        String displayName;
        String name;
        String gender;
        Long birthdate;
        String profileImageUrl;
        boolean confirmed;
        String confirmationCode;
        final long createdAt;
        long updatedAt;
        /** Outside accounts linked to this user: provider -> uid ("third_party:<source>" for others). */
        final Map<String, String> links = new LinkedHashMap<>();
        String otpSecret;
        String provisionedSecret;
        final List<String> backupCodes = new ArrayList<>();
        final Map<String, String> metadata = new LinkedHashMap<>();
        final Set<String> devices = new LinkedHashSet<>();
        final Set<String> apps = new LinkedHashSet<>();
        final Set<String> blocked = new LinkedHashSet<>();
        /** Achievement key -> unlock time. */
        final Map<String, Long> achievements = new LinkedHashMap<>();
        /** Contacts: user uuid -> the sources each came from. */
        final Map<String, Set<String>> contacts = new LinkedHashMap<>();
        final SaveKeys saveKeys = new SaveKeys();
        /** Every account merged into this one, itself included: user uuid -> applications used. */
        final Map<String, Set<String>> identities = new LinkedHashMap<>();

        User(String uuid, long now) {
            this.uuid = uuid;
            this.createdAt = now;
            this.updatedAt = now;
            identities.put(uuid, new LinkedHashSet<>());
        }

        /**
         * "authenticated" once the user can sign in again (a password or a linked account),
         * "personalized" for a guest who has chosen a username or an email, else "anonymous".
         */
        String state() {
            if (password != null || !links.isEmpty()) {
                return "authenticated";
            }
            if (username != null || email != null) {
                return "personalized";
            }
            return "anonymous";
        }

        boolean hasOtp() {
            return otpSecret != null;
        }
    }

    /** The save (app data) keys of one user. */
    static final class SaveKeys {
        final List<String> available = new ArrayList<>();
        String selected;
        final List<String> rejected = new ArrayList<>();
        final List<String> unresolved = new ArrayList<>();

        void add(String key) {
            if (!available.contains(key)) {
                available.add(key);
            }
        }
    }

    static final class Session {
        final String sid;
        final String uuid;
        final String app;
        final String device;

        Session(String sid, String uuid, String app, String device) {
            this.sid = sid;
            this.uuid = uuid;
            this.app = app;
            this.device = device;
        }
    }

    static final class Leaderboard {
        final String key;
        final String name;
        final boolean ascending;
        /** User uuid -> best score. */
        final Map<String, Score> scores = new LinkedHashMap<>();

        Leaderboard(String key, String name, boolean ascending) {
            this.key = key;
            this.name = name;
            this.ascending = ascending;
        }

        boolean better(int a, int b) {
            return ascending ? a < b : a > b;
        }
    }

    static final class Score {
        final String uuid;
        final int value;
        final long time;

        Score(String uuid, int value, long time) {
            this.uuid = uuid;
            this.value = value;
            this.time = time;
        }
    }

    static final class Achievement {
        final String uuid;
        final String key;
        final String name;
        final String description;
        final String imageUrl;

        Achievement(String uuid, String key, String name, String description, String imageUrl) {
            this.uuid = uuid;
            this.key = key;
            this.name = name;
            this.description = description;
            this.imageUrl = imageUrl;
        }
    }

    static final class GiftType {
        final String uuid;
        final String key;
        final String name;
        final boolean canGift;
        final boolean canRequest;
        final long createdAt;

        GiftType(String uuid, String key, String name, boolean canGift, boolean canRequest, long createdAt) {
            this.uuid = uuid;
            this.key = key;
            this.name = name;
            this.canGift = canGift;
            this.canRequest = canRequest;
            this.createdAt = createdAt;
        }
    }

    /** A gift sent, or a request for one: from a user to a user, of a gift type. */
    static final class Gift {
        final String id;
        final String from;
        final String to;
        final GiftType type;
        final long time;

        Gift(String id, String from, String to, GiftType type, long time) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.type = type;
            this.time = time;
        }
    }

    static final class ConfigBundle {
        final String uuid;
        final String name;
        final String version;
        final byte[] zip;
        final String md5;
        final long uploadedAt;

        ConfigBundle(String uuid, String name, String version, byte[] zip, String md5, long uploadedAt) {
            this.uuid = uuid;
            this.name = name;
            this.version = version;
            this.zip = zip;
            this.md5 = md5;
            this.uploadedAt = uploadedAt;
        }
    }

    static final class Group {
        final String id;
        final String key;
        final String appId;
        String displayName;
        boolean isPrivate;
        boolean isVisible;
        boolean isClosed;
        final long createdAt;
        /** Member uuid -> role name. */
        final Map<String, String> members = new LinkedHashMap<>();
        /** Invited user uuid -> { who invited, when (millis) }. */
        final Map<String, String[]> invites = new LinkedHashMap<>();
        /** Applicant uuid -> application time. */
        final Map<String, Long> applications = new LinkedHashMap<>();
        /** Blocked user uuid -> who blocked. */
        final Map<String, String> blocked = new LinkedHashMap<>();

        Group(String id, String key, String appId, long createdAt) {
            this.id = id;
            this.key = key;
            this.appId = appId;
            this.createdAt = createdAt;
        }
    }

    static final class Image {
        final byte[] bytes;
        final String contentType;

        Image(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    private final SecureRandom random = new SecureRandom();

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    /** provider + "\n" + token -> { uid, display name }. */
    final Map<String, String[]> externalAccounts = new HashMap<>();
    /** provider + "\n" + uid -> the uids of that account's friends on the outside network. */
    final Map<String, Set<String>> externalFriends = new HashMap<>();
    final Map<String, Leaderboard> leaderboards = new LinkedHashMap<>();
    final Map<String, Achievement> achievements = new LinkedHashMap<>();
    final Map<String, GiftType> giftTypes = new LinkedHashMap<>();
    ConfigBundle configBundle;
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, Gift> gifts = new LinkedHashMap<>();
    final Map<String, Gift> giftRequests = new LinkedHashMap<>();
    /** Gift content attached to a share request: source + "\n" + external id -> { gift key, count }. */
    final Map<String, String[]> giftContents = new HashMap<>();
    /** Friends lists: list key -> owner uuid -> friend uuid -> sources. */
    final Map<String, Map<String, Map<String, Set<String>>>> friends = new HashMap<>();
    /** Pending friend requests: list key -> sender uuid -> receiver uuid -> time. */
    final Map<String, Map<String, Map<String, Long>>> friendRequests = new HashMap<>();
    /** Friend request tokens: token -> { owner uuid, list key }. */
    final Map<String, String[]> friendTokens = new HashMap<>();
    /** Following lists: list key -> follower uuid -> followed uuid -> sources. */
    final Map<String, Map<String, Map<String, Set<String>>>> following = new HashMap<>();
    /** Access tokens: token -> { owner uuid, expiry millis }. */
    final Map<String, Object[]> accessTokens = new HashMap<>();
    /** Reports on users: { reporter, reported, data }. */
    final List<String[]> reports = new ArrayList<>();
    /** Mail the server has sent: address -> messages. */
    final Map<String, List<String>> outbox = new HashMap<>();
    final Map<String, Image> images = new HashMap<>();

    long now() {
        return System.currentTimeMillis();
    }

    /** 32 lowercase hex digits, the form of every id this server hands out. */
    String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    User newUser(String uuid) {
        User u = new User(uuid != null ? uuid : newId(), now());
        users.put(u.uuid, u);
        return u;
    }

    User user(String uuid) {
        return uuid == null ? null : users.get(uuid.toLowerCase());
    }

    /** The user with the uuid, or error 201. */
    User existingUser(String uuid) {
        User u = user(uuid);
        if (u == null) {
            throw new ApiError(201, "User not found");
        }
        return u;
    }

    User userByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (User u : users.values()) {
            if (email.equalsIgnoreCase(u.email)) {
                return u;
            }
        }
        return null;
    }

    User userByUsername(String username) {
        if (username == null) {
            return null;
        }
        for (User u : users.values()) {
            if (username.equalsIgnoreCase(u.username)) {
                return u;
            }
        }
        return null;
    }

    User userByLink(String provider, String uid) {
        for (User u : users.values()) {
            if (uid != null && uid.equals(u.links.get(provider))) {
                return u;
            }
        }
        return null;
    }

    void mail(String address, String message) {
        outbox.computeIfAbsent(address.toLowerCase(), k -> new ArrayList<>()).add(message);
    }

    Map<String, Map<String, Set<String>>> friendsList(String listKey) {
        return friends.computeIfAbsent(listKey, k -> new HashMap<>());
    }

    Map<String, Map<String, Set<String>>> followingList(String listKey) {
        return following.computeIfAbsent(listKey, k -> new HashMap<>());
    }

    /** Makes two users friends on a list, both ways, noting where the friendship came from. */
    void befriend(String listKey, String a, String b, String source) {
        Map<String, Map<String, Set<String>>> list = friendsList(listKey);
        list.computeIfAbsent(a, k -> new LinkedHashMap<>()).computeIfAbsent(b, k -> new LinkedHashSet<>()).add(source);
        list.computeIfAbsent(b, k -> new LinkedHashMap<>()).computeIfAbsent(a, k -> new LinkedHashSet<>()).add(source);
    }

    void follow(String listKey, String follower, String followed, String source) {
        followingList(listKey).computeIfAbsent(follower, k -> new LinkedHashMap<>())
                .computeIfAbsent(followed, k -> new LinkedHashSet<>()).add(source);
    }

    /** Every user the given one is friends with, on any list, or has as a contact. */
    Set<String> circle(String uuid) {
        Set<String> out = new LinkedHashSet<>();
        for (Map<String, Map<String, Set<String>>> list : friends.values()) {
            Map<String, Set<String>> mine = list.get(uuid);
            if (mine != null) {
                out.addAll(mine.keySet());
            }
        }
        User u = user(uuid);
        if (u != null) {
            out.addAll(u.contacts.keySet());
        }
        out.remove(uuid);
        return out;
    }

    /** The user fields anyone may see. */
    JSONObject publicJson(User u) {
        return Json.obj(
                "uuid", u.uuid,
                "username", u.username,
                "display_name", u.displayName,
                "name", u.name,
                "profile_image_url", u.profileImageUrl,
                "state", u.state(),
                "created_at", Json.date(u.createdAt),
                "updated_at", Json.date(u.updatedAt));
    }

    /** A user as the user's contacts see it: with the ids of the linked outside accounts. */
    JSONObject contactJson(User u) {
        JSONObject o = publicJson(u);
        for (Map.Entry<String, String> link : u.links.entrySet()) {
            String[] provider = PROVIDERS.get(link.getKey());
            Json.put(o, provider != null ? provider[1] : "third_party_id", link.getValue());
        }
        return o;
    }

    /** Everything about a user, as the user sees it. */
    JSONObject selfJson(User u) {
        JSONObject o = contactJson(u);
        Json.put(o, "email", u.email);
        Json.put(o, "gender", u.gender);
        Json.put(o, "birthdate", Json.date(u.birthdate));
        Json.put(o, "is_confirmed", u.confirmed);
        Json.put(o, "has_otp", u.hasOtp());
        return o;
    }

    /**
     * Moves what belongs to one user into another and removes the first, as a merge of two
     * accounts does. Scores keep the better one, save keys keep both (two different selected
     * keys both become unresolved), and lists and links are joined.
     */
    void merge(User from, User into) {
        for (Map.Entry<String, String> link : from.links.entrySet()) {
            into.links.putIfAbsent(link.getKey(), link.getValue());
        }
        if (into.email == null && from.email != null && from.password == null) {
            into.email = from.email;
        }
        if (into.displayName == null) {
            into.displayName = from.displayName;
        }
        if (into.profileImageUrl == null) {
            into.profileImageUrl = from.profileImageUrl;
        }
        for (Map.Entry<String, Set<String>> identity : from.identities.entrySet()) {
            into.identities.computeIfAbsent(identity.getKey(), k -> new LinkedHashSet<>()).addAll(identity.getValue());
        }
        into.devices.addAll(from.devices);
        into.apps.addAll(from.apps);
        into.blocked.addAll(from.blocked);
        into.blocked.remove(into.uuid);
        for (Map.Entry<String, Long> a : from.achievements.entrySet()) {
            into.achievements.putIfAbsent(a.getKey(), a.getValue());
        }
        for (Map.Entry<String, String> m : from.metadata.entrySet()) {
            into.metadata.putIfAbsent(m.getKey(), m.getValue());
        }
        for (User other : users.values()) {
            Set<String> sources = other.contacts.remove(from.uuid);
            if (sources != null && other != into) {
                other.contacts.computeIfAbsent(into.uuid, k -> new LinkedHashSet<>()).addAll(sources);
            }
        }
        for (Map.Entry<String, Set<String>> c : from.contacts.entrySet()) {
            if (!c.getKey().equals(into.uuid)) {
                into.contacts.computeIfAbsent(c.getKey(), k -> new LinkedHashSet<>()).addAll(c.getValue());
            }
        }
        for (Leaderboard lb : leaderboards.values()) {
            Score s = lb.scores.remove(from.uuid);
            Score t = lb.scores.get(into.uuid);
            if (s != null && (t == null || lb.better(s.value, t.value))) {
                lb.scores.put(into.uuid, new Score(into.uuid, s.value, s.time));
            }
        }
        mergeSaveKeys(from.saveKeys, into.saveKeys);
        for (String listKey : new ArrayList<>(friends.keySet())) {
            Map<String, Map<String, Set<String>>> list = friends.get(listKey);
            Map<String, Set<String>> mine = list.remove(from.uuid);
            if (mine != null) {
                for (Map.Entry<String, Set<String>> f : mine.entrySet()) {
                    Map<String, Set<String>> theirs = list.get(f.getKey());
                    if (theirs != null) {
                        theirs.remove(from.uuid);
                    }
                    if (!f.getKey().equals(into.uuid)) {
                        for (String source : f.getValue()) {
                            befriend(listKey, into.uuid, f.getKey(), source);
                        }
                    }
                }
            }
        }
        for (Map<String, Map<String, Long>> requests : friendRequests.values()) {
            requests.remove(from.uuid);
            for (Map<String, Long> sent : requests.values()) {
                sent.remove(from.uuid);
            }
        }
        for (Map<String, Map<String, Set<String>>> list : following.values()) {
            Map<String, Set<String>> mine = list.remove(from.uuid);
            if (mine != null) {
                mine.remove(into.uuid);
                list.computeIfAbsent(into.uuid, k -> new LinkedHashMap<>()).putAll(mine);
            }
            for (Map.Entry<String, Map<String, Set<String>>> follower : list.entrySet()) {
                Set<String> sources = follower.getValue().remove(from.uuid);
                if (sources != null && !follower.getKey().equals(into.uuid)) {
                    follower.getValue().put(into.uuid, sources);
                }
            }
        }
        for (Map.Entry<String, Gift> g : new ArrayList<>(gifts.entrySet())) {
            Gift gift = g.getValue();
            if (gift.to.equals(from.uuid)) {
                gifts.put(gift.id, new Gift(gift.id, gift.from, into.uuid, gift.type, gift.time));
            }
        }
        for (Map.Entry<String, Gift> g : new ArrayList<>(giftRequests.entrySet())) {
            Gift request = g.getValue();
            if (request.to.equals(from.uuid)) {
                giftRequests.put(request.id, new Gift(request.id, request.from, into.uuid, request.type, request.time));
            }
        }
        for (Group group : groups.values()) {
            String role = group.members.remove(from.uuid);
            if (role != null) {
                group.members.putIfAbsent(into.uuid, role);
            }
        }
        sessions.values().removeIf(s -> s.uuid.equals(from.uuid));
        users.remove(from.uuid);
        into.updatedAt = now();
    }

    private static void mergeSaveKeys(SaveKeys from, SaveKeys into) {
        for (String key : from.available) {
            into.add(key);
        }
        for (String key : from.rejected) {
            if (!into.rejected.contains(key)) {
                into.rejected.add(key);
            }
        }
        for (String key : from.unresolved) {
            if (!into.unresolved.contains(key)) {
                into.unresolved.add(key);
            }
        }
        if (from.selected != null) {
            if (into.selected == null && into.unresolved.isEmpty()) {
                into.selected = from.selected;
            } else if (!from.selected.equals(into.selected)) {
                for (String key : new String[] {into.selected, from.selected}) {
                    if (key != null && !into.unresolved.contains(key)) {
                        into.unresolved.add(key);
                    }
                }
                into.selected = null;
            }
        }
    }
}
