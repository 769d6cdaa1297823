// Stands in for the game's backend server: accounts, sessions, linked accounts and the user's own data.
package co.midalor.stubs;

import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Registration (guest, email, linked account), sessions (by user id, password or linked
 * account), email confirmation and password reset mail, linking and unlinking outside accounts,
 * merging accounts, the current user and its password, devices, access tokens, two-factor
 * authentication, custom metadata, blocked users, reports and user look-ups.
 * <p>
 * Error codes: 201 user not found, 203 wrong password, 205 no valid session, 207 one-time code
 * required, 208 wrong one-time or confirmation code, 215 no user for a session request, 401 token
 * or device not accepted, 409 already taken, 432 not linked, 443 account linked to another user,
 * 445 user linked to another account of that provider, 459 merge into the same user, 700 bad
 * input.
 */
final class AccountEndpoints extends Endpoints {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    AccountEndpoints(BackendStandIn server, Store store) {
        super(server, store);
    }

    @Override
    void register(Router r) {
        r.add("POST", "/auth/register", this::register);
        r.add("POST", "/auth/register/{provider}", this::registerWithProvider);
        r.add("POST", "/auth/sessions", this::createSession);
        r.add("DELETE", "/auth/sessions", this::deleteSession);
        r.add("POST", "/auth/sessions/password", this::createPasswordSession);
        r.add("POST", "/auth/sessions/password/forgot", this::forgotPassword);
        r.add("POST", "/auth/sessions/{provider}", this::createProviderSession);
        r.add("POST", "/auth/email/confirm", this::confirmEmail);
        r.add("GET", "/me", c -> Json.obj("user", store.selfJson(me(c))));
        r.add("PUT", "/me", this::putMe);
        r.add("PUT", "/me/password", this::putPassword);
        r.add("POST", "/me/device", this::postDevice);
        r.add("POST", "/me/merge", this::merge);
        r.add("GET", "/me/{provider}", this::connectState);
        r.add("POST", "/me/{provider}", this::connect);
        r.add("DELETE", "/me/{provider}", this::disconnect);
        r.add("POST", "/users/external_auth", this::externalAuth);
        r.add("GET", "/me/token", this::newAccessToken);
        r.add("GET", "/me/token/{token}", this::checkAccessToken);
        r.add("GET", "/me/totp/provisioning", this::provisionOtp);
        r.add("POST", "/me/totp/provisioning", this::enableOtp);
        r.add("DELETE", "/me/totp", this::disableOtp);
        r.add("GET", "/me/metadata", this::getMetadata);
        r.add("POST", "/me/metadata", this::setMetadata);
        r.add("POST", "/me/report_user", this::reportUser);
        r.add("GET", "/me/blocked", this::getBlocked);
        r.add("POST", "/me/blocked", this::block);
        r.add("DELETE", "/me/blocked/{uuid}", this::unblock);
        r.add("POST", "/me/profile_image", this::profileImage);
        r.add("GET", "/me/identities", c -> Json.arr(new ArrayList<>(me(c).identities.keySet())));
        r.add("GET", "/me/application/identities", this::applicationIdentities);
        r.add("GET", "/users", this::findUsers);
        r.add("GET", "/users/{uuid}", c -> Json.obj("user", store.publicJson(store.existingUser(c.var("uuid")))));
        r.add("GET", "/{source}/email/verify", this::verifyEmail);
    }

    // ---- registration and sessions

    private Object register(Call c) {
        JSONObject body = c.json();
        JSONObject ju = Json.child(body, "user");
        String uuid = Json.str(ju, "uuid");
        String email = Json.str(ju, "email");
        String password = Json.str(ju, "password");
        Store.User u;
        if (ju.has("password")) {
            if (password == null || password.trim().isEmpty()) {
                throw new ApiError(700, "password may not be blank");
            }
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+")) {
                throw new ApiError(700, "email must be name@host");
            }
            if (store.userByEmail(email) != null) {
                throw new ApiError(409, "Email already registered");
            }
            u = store.newUser(null);
            u.password = password;
        } else {
            if (uuid != null) {
                requireId("uuid", uuid);
            }
            u = store.user(uuid);
            if (u != null && !u.state().equals("anonymous")) {
                throw new ApiError(409, "User already registered");
            }
            if (u == null) {
                u = store.newUser(uuid == null ? null : uuid.toLowerCase());
            }
        }
        applyProfile(u, ju);
        addDevice(u, Json.child(body, "device"));
        useApp(u, app(c));
        return store.selfJson(u);
    }

    private Object registerWithProvider(Call c) {
        String provider = provider(c);
        if (provider == null) {
            return null;
        }
        String[] account = account(provider, c.json());
        if (store.userByLink(provider, account[0]) != null) {
            throw new ApiError(443, "Account already associated with another user");
        }
        Store.User u = store.newUser(null);
        u.links.put(provider, account[0]);
        u.displayName = account[1];
        addDevice(u, Json.child(c.json(), "device"));
        useApp(u, app(c));
        return connectReply(u, provider, true);
    }

    private Object createSession(Call c) {
        JSONObject body = c.json();
        JSONObject ju = Json.child(body, "user");
        String uuid = Json.str(ju, "uuid");
        Store.User u;
        if (uuid != null) {
            requireId("uuid", uuid);
            u = store.user(uuid);
        } else {
            u = store.userByUsername(Json.str(ju, "username"));
        }
        if (u == null) {
            throw new ApiError(215, "User not found");
        }
        // A session from the user id alone is for guests, or for a device the user signed in on.
        String device = Json.str(Json.child(body, "device"), "identifier");
        if (!u.state().equals("anonymous") && (device == null || !u.devices.contains(device))) {
            throw new ApiError(401, "Device not authorized for this user");
        }
        return Json.obj("sid", openSession(u, c, device));
    }

    private Object createPasswordSession(Call c) {
        JSONObject body = c.json();
        Store.User u = passwordUser(Json.child(body, "user"));
        checkOtp(u, Json.str(body, "otp_code"));
        return Json.obj("sid", openSession(u, c, Json.str(Json.child(body, "device"), "identifier")));
    }

    private Object createProviderSession(Call c) {
        String provider = provider(c);
        if (provider == null) {
            return null;
        }
        JSONObject body = c.json();
        String[] account = account(provider, body);
        Store.User u = store.userByLink(provider, account[0]);
        if (u == null) {
            throw new ApiError(201, "User not found");
        }
        checkOtp(u, Json.str(body, "otp_code"));
        return Json.obj("sid", openSession(u, c, Json.str(Json.child(body, "device"), "identifier")));
    }

    private Object deleteSession(Call c) {
        store.sessions.remove(session(c).sid);
        return done();
    }

    private Object forgotPassword(Call c) {
        String email = Json.str(Json.child(c.json(), "user"), "email");
        Store.User u = store.userByEmail(email);
        if (u == null) {
            throw new ApiError(201, "User not found");
        }
        store.mail(u.email, "password reset requested");
        return done();
    }

    private Object confirmEmail(Call c) {
        JSONObject body = c.json();
        Store.User u = store.existingUser(Json.str(Json.child(body, "user"), "uuid"));
        String code = Json.str(body, "otp");
        if (code == null || !code.equals(u.confirmationCode)) {
            throw new ApiError(208, "Invalid confirmation code");
        }
        u.confirmed = true;
        u.confirmationCode = null;
        u.updatedAt = store.now();
        return done();
    }

    // ---- the current user

    private Object putMe(Call c) {
        Store.User u = me(c);
        JSONObject body = c.json();
        JSONObject ju = Json.child(body, "user");
        boolean sensitive = (ju.has("username") && !same(Json.str(ju, "username"), u.username))
                || (ju.has("email") && !same(Json.str(ju, "email"), u.email));
        if (sensitive) {
            checkOtp(u, Json.str(body, "otp_code"));
        }
        applyProfile(u, ju);
        return Json.obj("user", store.selfJson(u));
    }

    private Object putPassword(Call c) {
        Store.User u = me(c);
        JSONObject ju = Json.child(c.json(), "user");
        if (u.password != null && !u.password.equals(Json.str(ju, "password"))) {
            throw new ApiError(203, "Incorrect password");
        }
        String newPassword = Json.str(ju, "new_password");
        if (newPassword == null) {
            throw new ApiError(700, "new_password may not be empty");
        }
        u.password = newPassword;
        u.updatedAt = store.now();
        return store.selfJson(u);
    }

    private Object postDevice(Call c) {
        addDevice(me(c), Json.child(c.json(), "device"));
        return done();
    }

    /**
     * Merges the session's user into the account the body names (by password, by linked
     * account, or by user id under "rave") and answers with that account's id.
     */
    private Object merge(Call c) {
        Store.User from = me(c);
        JSONObject body = c.json();
        Store.User into;
        if (body.has("password")) {
            into = passwordUser(Json.child(body, "password"));
            checkOtp(into, Json.str(body, "otp_code"));
        } else if (body.has("rave")) {
            into = store.existingUser(Json.str(Json.child(Json.child(body, "rave"), "user"), "uuid"));
        } else {
            String provider = null;
            for (Iterator<String> it = body.keys(); it.hasNext(); ) {
                String key = it.next();
                if (body.optJSONObject(key) != null) {
                    provider = key;
                }
            }
            if (provider == null) {
                throw new ApiError(700, "No account to merge with");
            }
            into = store.userByLink(provider, account(provider, body)[0]);
            if (into == null) {
                throw new ApiError(201, "User not found");
            }
            checkOtp(into, Json.str(body, "otp_code"));
        }
        if (into == from) {
            throw new ApiError(459, "Cannot merge a user with itself");
        }
        store.merge(from, into);
        return Json.obj("user", store.publicJson(into));
    }

    // ---- linked accounts

    private Object connectState(Call c) {
        String provider = provider(c);
        if (provider == null) {
            return null;
        }
        Store.User u = me(c);
        String uid = u.links.get(provider);
        String expected = c.query("expected_uid");
        return connectReply(u, provider, uid != null && (expected == null || expected.equals(uid)));
    }

    private Object connect(Call c) {
        String provider = provider(c);
        if (provider == null) {
            return null;
        }
        Store.User u = me(c);
        JSONObject body = c.json();
        String[] account = account(provider, body);
        checkOtp(u, Json.str(body, "otp_code"));
        boolean force = body.optBoolean("force");
        Store.User other = store.userByLink(provider, account[0]);
        if (other != null && other != u) {
            if (!force) {
                throw new ApiError(443, "Account already associated with another user");
            }
            other.links.remove(provider);
        }
        String current = u.links.get(provider);
        if (current != null && !current.equals(account[0]) && !force) {
            throw new ApiError(445, "User already linked to another account of " + provider);
        }
        u.links.put(provider, account[0]);
        if (u.displayName == null) {
            u.displayName = account[1];
        }
        u.updatedAt = store.now();
        return connectReply(u, provider, true);
    }

    private Object disconnect(Call c) {
        String provider = provider(c);
        if (provider == null) {
            return null;
        }
        Store.User u = me(c);
        if (u.links.remove(provider) == null) {
            throw new ApiError(432, "Not linked to " + provider);
        }
        u.updatedAt = store.now();
        JSONObject reply = connectReply(u, provider, false);
        // the unlinked account's id comes back as null, so the client forgets it too
        String[] names = Store.PROVIDERS.get(provider);
        Json.put(reply.optJSONObject("user"), names != null ? names[1] : "third_party_id", JSONObject.NULL);
        return reply;
    }

    /** The user linked to the outside account in the body, with that user's selected save key. */
    private Object externalAuth(Call c) {
        JSONObject body = c.json();
        for (Iterator<String> it = body.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!key.equals("app") && body.optJSONObject(key) != null) {
                Store.User u = store.userByLink(key, account(key, body)[0]);
                if (u == null) {
                    throw new ApiError(201, "User not found");
                }
                JSONObject user = store.publicJson(u);
                Json.put(user, "selected_app_save_key", u.saveKeys.selected);
                return Json.obj("user", user);
            }
        }
        throw new ApiError(700, "No account given");
    }

    // ---- tokens, two-factor authentication, metadata

    private Object newAccessToken(Call c) {
        Store.User u = me(c);
        String token = store.newId();
        store.accessTokens.put(token, new Object[] {u.uuid, store.now() + 7 * DAY_MS});
        return Json.obj("token", token);
    }

    private Object checkAccessToken(Call c) {
        Store.User u = me(c);
        Object[] entry = store.accessTokens.get(c.var("token"));
        boolean valid = entry != null && entry[0].equals(u.uuid) && (Long) entry[1] > store.now();
        return Json.obj("is_valid", valid, "expires", entry == null ? null : Json.date((Long) entry[1]));
    }

    private Object provisionOtp(Call c) {
        Store.User u = me(c);
        if (u.hasOtp()) {
            throw new ApiError(409, "Two-factor authentication is already enabled");
        }
        StringBuilder secret = new StringBuilder();
        for (byte b : store.randomBytes(16)) {
            secret.append(BASE32.charAt((b & 0xff) % 32));
        }
        u.provisionedSecret = secret.toString();
        String label = u.email != null ? u.email : (u.username != null ? u.username : u.uuid);
        String uri = "otpauth://totp/MidaLor:" + URLEncoder.encode(label, StandardCharsets.UTF_8)
                + "?secret=" + u.provisionedSecret + "&issuer=MidaLor";
        return Json.obj("provisioning_uri", uri, "secret", u.provisionedSecret);
    }

    private Object enableOtp(Call c) {
        Store.User u = me(c);
        JSONObject body = c.json();
        String secret = Json.str(body, "secret");
        if (secret == null || !secret.equals(u.provisionedSecret)) {
            throw new ApiError(700, "Unknown secret");
        }
        if (!totpMatches(secret, Json.str(body, "code"))) {
            throw new ApiError(208, "Invalid one-time code");
        }
        u.otpSecret = secret;
        u.provisionedSecret = null;
        u.backupCodes.clear();
        for (int i = 0; i < 10; i++) {
            u.backupCodes.add(store.digits(8));
        }
        u.updatedAt = store.now();
        return Json.obj("backup_codes", Json.arr(u.backupCodes));
    }

    private Object disableOtp(Call c) {
        Store.User u = me(c);
        if (!u.hasOtp()) {
            throw new ApiError(700, "Two-factor authentication is not enabled");
        }
        String code = c.query("otp_code") != null ? c.query("otp_code") : c.query("backup_code");
        checkOtp(u, code);
        u.otpSecret = null;
        u.backupCodes.clear();
        u.updatedAt = store.now();
        return done();
    }

    /** The metadata as the text of a dict of unicode strings, e.g. {u'level': u'3'}. */
    private Object getMetadata(Call c) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> e : me(c).metadata.entrySet()) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append("u'").append(e.getKey()).append("': u'").append(e.getValue()).append('\'');
        }
        return Json.obj("custom_metadata", sb.append('}').toString());
    }

    private Object setMetadata(Call c) {
        Store.User u = me(c);
        JSONObject metadata = Json.child(c.json(), "custom_metadata");
        u.metadata.clear();
        for (Map.Entry<String, Object> e : Json.map(metadata).entrySet()) {
            u.metadata.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return done();
    }

    /** Stores the uploaded "picture" part and makes its URL the user's profile picture. */
    private Object profileImage(Call c) {
        Store.User u = me(c);
        Call.Part picture = c.parts().get("picture");
        if (picture == null) {
            throw new ApiError(700, "picture is required");
        }
        String id = store.newId();
        store.images.put(id, new Store.Image(picture.bytes,
                picture.contentType != null ? picture.contentType : "application/octet-stream"));
        u.profileImageUrl = server.fileUrl("/files/images/" + id);
        u.updatedAt = store.now();
        return store.selfJson(u);
    }

    /** The identities (accounts merged into this one, and itself) that used the request's application. */
    private Object applicationIdentities(Call c) {
        Store.Session s = session(c);
        String app = c.header("Rave-App-UUID") != null ? c.header("Rave-App-UUID") : s.app;
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, Set<String>> identity : store.user(s.uuid).identities.entrySet()) {
            if (identity.getValue().contains(app)) {
                out.add(identity.getKey());
            }
        }
        return Json.arr(out);
    }

    // ---- other users

    private Object reportUser(Call c) {
        Store.User u = me(c);
        JSONObject body = c.json();
        Store.User reported = store.existingUser(Json.str(Json.child(body, "user"), "uuid"));
        store.reports.add(new String[] {u.uuid, reported.uuid, Json.str(body, "data")});
        return done();
    }

    private Object getBlocked(Call c) {
        List<Object> users = new ArrayList<>();
        for (String uuid : me(c).blocked) {
            Store.User b = store.user(uuid);
            if (b != null) {
                users.add(store.publicJson(b));
            }
        }
        return Json.obj("users", Json.arr(users));
    }

    private Object block(Call c) {
        Store.User u = me(c);
        Store.User other = store.existingUser(Json.str(c.json(), "blocked_uuid"));
        if (other == u) {
            throw new ApiError(700, "Cannot block yourself");
        }
        u.blocked.add(other.uuid);
        return done();
    }

    private Object unblock(Call c) {
        me(c).blocked.remove(c.var("uuid").toLowerCase());
        return done();
    }

    private Object findUsers(Call c) {
        Store.User u;
        if (c.query("email") != null) {
            u = store.userByEmail(c.query("email"));
        } else if (c.query("username") != null) {
            u = store.userByUsername(c.query("username"));
        } else {
            throw new ApiError(700, "email or username is required");
        }
        List<Object> users = new ArrayList<>();
        if (u != null) {
            users.add(store.publicJson(u));
        }
        return Json.obj("users", Json.arr(users));
    }

    private Object verifyEmail(Call c) {
        Store.User u = store.userByEmail(c.query("email"));
        return Json.obj("exists", u != null, "has_password", u != null && u.password != null);
    }

    // ---- helpers

    private String openSession(Store.User u, Call c, String device) {
        String sid = store.newId();
        String app = app(c);
        store.sessions.put(sid, new Store.Session(sid, u.uuid, app, device));
        if (device != null) {
            u.devices.add(device);
        }
        useApp(u, app);
        return sid;
    }

    private void addDevice(Store.User u, JSONObject device) {
        String id = Json.str(device, "identifier");
        if (id != null) {
            u.devices.add(id);
        }
    }

    /** Applies the profile fields present in a user object, keeping usernames and emails unique. */
    private void applyProfile(Store.User u, JSONObject ju) {
        String username = Json.str(ju, "username");
        if (ju.has("username") && username != null) {
            Store.User other = store.userByUsername(username);
            if (other != null && other != u) {
                throw new ApiError(409, "Username already taken");
            }
            u.username = username;
        }
        String email = Json.str(ju, "email");
        if (ju.has("email") && email != null && !email.equalsIgnoreCase(u.email)) {
            Store.User other = store.userByEmail(email);
            if (other != null && other != u) {
                throw new ApiError(409, "Email already registered");
            }
            u.email = email;
            u.confirmed = false;
            u.confirmationCode = store.digits(6);
            store.mail(email, "confirmation code: " + u.confirmationCode);
        }
        if (ju.has("display_name")) {
            u.displayName = Json.str(ju, "display_name");
        }
        if (ju.has("name")) {
            u.name = Json.str(ju, "name");
        }
        if (ju.has("gender")) {
            u.gender = Json.str(ju, "gender");
        }
        if (ju.has("birthdate")) {
            u.birthdate = Json.parseDate(Json.str(ju, "birthdate"));
        }
        u.updatedAt = store.now();
    }

    private Store.User passwordUser(JSONObject credentials) {
        Store.User u = store.userByEmail(Json.str(credentials, "email"));
        if (u == null || u.password == null) {
            throw new ApiError(201, "User not found");
        }
        if (!u.password.equals(Json.str(credentials, "password"))) {
            throw new ApiError(203, "Incorrect password");
        }
        return u;
    }

    /** Users with two-factor authentication must give a current one-time code or a backup code. */
    private void checkOtp(Store.User u, String code) {
        if (!u.hasOtp()) {
            return;
        }
        if (code == null) {
            throw new ApiError(207, "One-time code required");
        }
        if (totpMatches(u.otpSecret, code)) {
            return;
        }
        if (u.backupCodes.remove(code)) {
            return;
        }
        throw new ApiError(208, "Invalid one-time code");
    }

    /**
     * The provider a path names: a connect plugin's auth key, or for "third_party" the source
     * given in the body or query. Null when the path names no provider.
     */
    private String provider(Call c) {
        String provider = c.var("provider");
        if (provider.equals("third_party")) {
            String source = c.method.equals("POST") ? Json.str(c.json(), "source") : c.query("source");
            if (source == null) {
                throw new ApiError(700, "source is required");
            }
            return source;
        }
        return Store.PROVIDERS.containsKey(provider) ? provider : null;
    }

    /**
     * The outside account whose token the body carries, as { uid, display name }; 401 when the
     * run declared no account with that token.
     */
    private String[] account(String provider, JSONObject body) {
        JSONObject credentials = body.optJSONObject(provider);
        if (credentials == null) {
            for (Iterator<String> it = body.keys(); it.hasNext() && credentials == null; ) {
                String key = it.next();
                if (!key.equals("app") && !key.equals("device") && !key.equals("user")) {
                    credentials = body.optJSONObject(key);
                }
            }
        }
        String token = null;
        if (credentials != null) {
            for (String key : new String[] {"token", "id_token", "auth_token", "access_token"}) {
                if (token == null) {
                    token = Json.str(credentials, key);
                }
            }
        }
        // An ID token (header.payload.signature) stands for the account whose token signed it.
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length == 3) {
            token = new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8);
        }
        String[] account = token == null ? null : store.externalAccounts.get(provider + "\n" + token);
        if (account == null) {
            throw new ApiError(401, "Token not accepted by " + provider);
        }
        return account;
    }

    private JSONObject connectReply(Store.User u, String provider, boolean connected) {
        String[] names = Store.PROVIDERS.get(provider);
        return Json.obj("user", store.selfJson(u),
                names != null ? names[0] : provider, Json.obj("connected", connected));
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** Whether a code is the time-based one-time code of the secret now, or one step either side. */
    static boolean totpMatches(String secret, String code) {
        if (code == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        for (int step = -1; step <= 1; step++) {
            if (code.equals(totp(secret, now + step * 30_000L))) {
                return true;
            }
        }
        return false;
    }

    /** The six-digit time-based one-time code (RFC 6238, HMAC-SHA1, 30 s) of a base32 secret. */
    static String totp(String secret, long timeMillis) {
        try {
            byte[] key = base32(secret);
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(timeMillis / 30_000L).array());
            int offset = hash[hash.length - 1] & 0x0f;
            int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            return String.format("%06d", binary % 1_000_000);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] base32(String text) {
        String s = text.toUpperCase().replace("=", "");
        byte[] out = new byte[s.length() * 5 / 8];
        int buffer = 0;
        int bits = 0;
        int n = 0;
        for (char ch : s.toCharArray()) {
            buffer = (buffer << 5) | BASE32.indexOf(ch);
            bits += 5;
            if (bits >= 8) {
                out[n++] = (byte) (buffer >> (bits - 8));
                bits -= 8;
            }
        }
        return out;
    }
}
