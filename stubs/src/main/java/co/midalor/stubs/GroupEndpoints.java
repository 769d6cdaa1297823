// Stands in for the game's backend server: groups with members, roles, invites, applications and blocks.
package co.midalor.stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Groups as users create them. The creator is the owner; owners and admins change the group,
 * roles, blocks and applications; any member may invite. Applications wait for an admin, except
 * that a closed group takes none; a private group shows its members only to members; a group
 * that is not visible is listed only to its members. Blocking a user drops their membership,
 * invite and application.
 */
final class GroupEndpoints extends Endpoints {

    GroupEndpoints(BackendStandIn server, Store store) {
        super(server, store);
    }

    @Override
    void register(Router r) {
        r.add("GET", "/groups", c -> groups(c, false));
        r.add("GET", "/me/groups", c -> groups(c, true));
        r.add("POST", "/groups", this::create);
        r.add("GET", "/groups/{key}", c -> Json.obj("group", groupJson(group(c), me(c))));
        r.add("PUT", "/groups/{key}", this::modify);
        r.add("DELETE", "/groups/{key}", this::delete);
        r.add("GET", "/groups/{key}/members", this::members);
        r.add("GET", "/groups/{key}/members/{uuid}", this::member);
        r.add("DELETE", "/groups/{key}/members/{uuid}", this::removeMember);
        r.add("PUT", "/groups/{key}/change_role/{uuid}", this::changeRole);
        r.add("GET", "/groups/{key}/is_member/{uuid}",
                c -> Json.obj("is_member", group(c).members.containsKey(c.var("uuid").toLowerCase())));
        r.add("GET", "/groups/{key}/blocked", this::blocked);
        r.add("POST", "/groups/{key}/blocked", c -> block(c, true));
        r.add("DELETE", "/groups/{key}/blocked", c -> block(c, false));
        r.add("GET", "/groups/{key}/applications", this::applications);
        r.add("POST", "/groups/{key}/applications", this::apply);
        r.add("DELETE", "/groups/{key}/applications/{uuid}", this::dropApplication);
        r.add("PUT", "/groups/{key}/applications/{uuid}/accept", this::acceptApplication);
        r.add("GET", "/groups/{key}/invites", this::invites);
        r.add("POST", "/groups/{key}/invites/{uuid}", this::invite);
        r.add("DELETE", "/groups/{key}/invites/{uuid}", this::dropInvite);
        r.add("PUT", "/groups/{key}/invites/accept", this::acceptInvite);
        r.add("GET", "/me/groups/invites", this::myInvites);
        r.add("GET", "/me/groups/applications", this::myApplications);
    }

    // ---- groups

    private Object groups(Call c, boolean mine) {
        Store.User me = me(c);
        String query = c.query("query");
        List<Object> out = new ArrayList<>();
        for (Store.Group g : store.groups.values()) {
            boolean member = g.members.containsKey(me.uuid);
            if ((mine ? member : (g.isVisible || member)) && matches(g, query)) {
                out.add(groupJson(g, me));
            }
        }
        return Json.arr(out);
    }

    private Object create(Call c) {
        Store.User me = me(c);
        JSONObject body = c.json();
        String key = Json.str(body, "key");
        if (key == null) {
            throw new ApiError(700, "key is required");
        }
        if (store.groups.containsKey(key)) {
            throw new ApiError(409, "Group " + key + " already exists");
        }
        Store.Group g = new Store.Group(store.newId(), key, c.header("Rave-App-UUID"), store.now());
        apply(g, body);
        g.members.put(me.uuid, "owner");
        store.groups.put(key, g);
        return Json.obj("group", groupJson(g, me));
    }

    private Object modify(Call c) {
        Store.User me = me(c);
        Store.Group g = group(c);
        requireAdmin(g, me);
        apply(g, c.json());
        return Json.obj("group", groupJson(g, me));
    }

    private Object delete(Call c) {
        Store.User me = me(c);
        Store.Group g = group(c);
        if (!"owner".equals(g.members.get(me.uuid))) {
            throw new ApiError(403, "Only the owner may delete the group");
        }
        store.groups.remove(g.key);
        return done();
    }

    // ---- members and roles

    private Object members(Call c) {
        Store.User me = me(c);
        Store.Group g = group(c);
        if (g.isPrivate && !g.members.containsKey(me.uuid)) {
            throw new ApiError(403, "Members of a private group are shown to members only");
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, String> m : g.members.entrySet()) {
            out.add(memberJson(g, m.getKey(), m.getValue()));
        }
        return Json.arr(out);
    }

    private Object member(Call c) {
        Store.User me = me(c);
        Store.Group g = group(c);
        String uuid = c.var("uuid").toLowerCase();
        if (g.isPrivate && !g.members.containsKey(me.uuid) && !uuid.equals(me.uuid)) {
            throw new ApiError(403, "Members of a private group are shown to members only");
        }
        String role = g.members.get(uuid);
        if (role == null) {
            throw new ApiError(404, "Not a member");
        }
        return Json.obj("user", memberJson(g, uuid, role));
    }

    /** A member leaves, or an admin removes a member who is not the owner. */
    private Object removeMember(Call c) {
        Store.User me = me(c);
        Store.Group g = group(c);
        String uuid = c.var("uuid").toLowerCase();
        String role = g.members.get(uuid);
        if (role == null) {
            throw new ApiError(404, "Not a member");
        }
        if (!uuid.equals(me.uuid)) {
            requireAdmin(g, me);
            if (role.equals("owner")) {
                throw new ApiError(403, "The owner cannot be removed");
            }
        }
        g.members.remove(uuid);
        return done();
    }

    /**
     * Owners and admins set roles of members who are not owners; only an owner makes an owner.
     * "non_member" removes the member.
     */
    private Object changeRole(Call c) {
        Store.User me = me(c);
        Store.Group g = group(c);
        requireAdmin(g, me);
        String uuid = c.var("uuid").toLowerCase();
        String current = g.members.get(uuid);
        if (current == null) {
            throw new ApiError(404, "Not a member");
        }
        String role = Json.str(c.json(), "role");
        if (role == null || !(role.equals("owner") || role.equals("admin") || role.equals("user") || role.equals("non_member"))) {
            throw new ApiError(700, "role must be owner, admin, user or non_member");
        }
        boolean byOwner = "owner".equals(g.members.get(me.uuid));
        if ((current.equals("owner") || role.equals("owner")) && !byOwner) {
            throw new ApiError(403, "Only an owner may change owners");
        }
        if (role.equals("non_member")) {
            g.members.remove(uuid);
        } else {
            g.members.put(uuid, role);
        }
        return done();
    }

    // ---- blocks

    private Object blocked(Call c) {
        Store.User me = me(c);
        Store.Group g = group(c);
        requireAdmin(g, me);
        List<Object> out = new ArrayList<>();
        for (String uuid : g.blocked.keySet()) {
            Store.User u = store.user(uuid);
            if (u != null) {
                out.add(Json.obj("uuid", u.uuid, "key", g.key, "name", u.name, "username", u.username,
                        "displayName", u.displayName, "profileImageUrl", u.profileImageUrl));
            }
        }
        return Json.arr(out);
    }

    private Object block(Call c, boolean block) {
        Store.User me = me(c);
        Store.Group g = group(c);
        requireAdmin(g, me);
        for (String uuid : Json.strings(c.json(), "users")) {
            Store.User u = store.existingUser(uuid);
            if (!block) {
                g.blocked.remove(u.uuid);
            } else if ("owner".equals(g.members.get(u.uuid))) {
                throw new ApiError(403, "The owner cannot be blocked");
            } else {
                g.blocked.put(u.uuid, me.uuid);
                g.members.remove(u.uuid);
                g.invites.remove(u.uuid);
                g.applications.remove(u.uuid);
            }
        }
        return done();
    }

    // ---- applications

    private Object applications(Call c) {
        Store.User me = me(c);
        Store.Group g = group(c);
        requireAdmin(g, me);
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, Long> a : g.applications.entrySet()) {
            out.add(requestJson(g, a.getKey(), a.getValue(), false));
        }
        return Json.arr(out);
    }

    private Object apply(Call c) {
        Store.User me = me(c);
        Store.Group g = group(c);
        if (g.blocked.containsKey(me.uuid)) {
            throw new ApiError(403, "Blocked from this group");
        }
        if (g.members.containsKey(me.uuid)) {
            throw new ApiError(409, "Already a member");
        }
        if (g.isClosed) {
            throw new ApiError(403, "The group takes no applications");
        }
        g.applications.putIfAbsent(me.uuid, store.now());
        return done();
    }

    /** The applicant withdraws, or an admin rejects. */
    private Object dropApplication(Call c) {
        Store.User me = me(c);
        Store.Group g = group(c);
        String uuid = c.var("uuid").toLowerCase();
        if (!uuid.equals(me.uuid)) {
            requireAdmin(g, me);
        }
        if (g.applications.remove(uuid) == null) {
            throw new ApiError(404, "No such application");
        }
        return done();
    }

    private Object acceptApplication(Call c) {
        Store.User me = me(c);
        Store.Group g = group(c);
        requireAdmin(g, me);
        String uuid = c.var("uuid").toLowerCase();
        if (g.applications.remove(uuid) == null) {
            throw new ApiError(404, "No such application");
        }
        g.members.putIfAbsent(uuid, "user");
        return done();
    }

    private Object myApplications(Call c) {
        Store.User me = me(c);
        List<Object> out = new ArrayList<>();
        for (Store.Group g : store.groups.values()) {
            Long time = g.applications.get(me.uuid);
            if (time != null) {
                out.add(requestJson(g, me.uuid, time, false));
            }
        }
        return Json.arr(out);
    }

    // ---- invites

    private Object invites(Call c) {
        Store.User me = me(c);
        Store.Group g = group(c);
        requireMember(g, me);
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, String[]> i : g.invites.entrySet()) {
            out.add(requestJson(g, i.getKey(), Long.parseLong(i.getValue()[1]), true));
        }
        return Json.arr(out);
    }

    private Object invite(Call c) {
        Store.User me = me(c);
        Store.Group g = group(c);
        requireMember(g, me);
        Store.User u = store.existingUser(c.var("uuid"));
        if (g.blocked.containsKey(u.uuid)) {
            throw new ApiError(403, "User is blocked from this group");
        }
        if (g.members.containsKey(u.uuid)) {
            throw new ApiError(409, "Already a member");
        }
        g.invites.putIfAbsent(u.uuid, new String[] {me.uuid, String.valueOf(store.now())});
        return done();
    }

    /** The invitee declines, or the inviter or an admin withdraws the invite. */
    private Object dropInvite(Call c) {
        Store.User me = me(c);
        Store.Group g = group(c);
        String uuid = c.var("uuid").toLowerCase();
        String[] invite = g.invites.get(uuid);
        if (invite == null) {
            throw new ApiError(404, "No such invite");
        }
        if (!uuid.equals(me.uuid) && !invite[0].equals(me.uuid)) {
            requireAdmin(g, me);
        }
        g.invites.remove(uuid);
        return done();
    }

    private Object acceptInvite(Call c) {
        Store.User me = me(c);
        Store.Group g = group(c);
        if (g.invites.remove(me.uuid) == null) {
            throw new ApiError(404, "No such invite");
        }
        g.members.putIfAbsent(me.uuid, "user");
        return done();
    }

    private Object myInvites(Call c) {
        Store.User me = me(c);
        List<Object> out = new ArrayList<>();
        for (Store.Group g : store.groups.values()) {
            String[] invite = g.invites.get(me.uuid);
            if (invite != null) {
                out.add(requestJson(g, me.uuid, Long.parseLong(invite[1]), true));
            }
        }
        return Json.arr(out);
    }

    // ---- helpers

    private Store.Group group(Call c) {
        Store.Group g = store.groups.get(c.var("key"));
        if (g == null) {
            throw new ApiError(404, "No group " + c.var("key"));
        }
        return g;
    }

    private static boolean matches(Store.Group g, String query) {
        if (query == null) {
            return true;
        }
        String q = query.toLowerCase();
        return g.key.toLowerCase().contains(q) || (g.displayName != null && g.displayName.toLowerCase().contains(q));
    }

    private static void apply(Store.Group g, JSONObject body) {
        if (body.has("display_name")) {
            g.displayName = Json.str(body, "display_name");
        }
        g.isPrivate = body.optBoolean("is_private", g.isPrivate);
        g.isVisible = body.optBoolean("is_visible", g.isVisible);
        g.isClosed = body.optBoolean("is_closed", g.isClosed);
    }

    private static void requireMember(Store.Group g, Store.User me) {
        if (!g.members.containsKey(me.uuid)) {
            throw new ApiError(403, "Not a member of the group");
        }
    }

    private static void requireAdmin(Store.Group g, Store.User me) {
        String role = g.members.get(me.uuid);
        if (!"owner".equals(role) && !"admin".equals(role)) {
            throw new ApiError(403, "Only owners and admins may do this");
        }
    }

    private JSONObject groupJson(Store.Group g, Store.User me) {
        String role = g.members.get(me.uuid);
        return Json.obj(
                "id", g.id,
                "key", g.key,
                "display_name", g.displayName,
                "app_id", g.appId,
                "is_private", g.isPrivate,
                "is_visible", g.isVisible,
                "is_closed", g.isClosed,
                "is_admin", "owner".equals(role) || "admin".equals(role),
                "isUserMember", role != null);
    }

    private JSONObject memberJson(Store.Group g, String uuid, String role) {
        Store.User u = store.user(uuid);
        JSONObject o = Json.obj("uuid", uuid, "key", g.key, "role", role);
        if (u != null) {
            Json.put(o, "name", u.name);
            Json.put(o, "username", u.username);
            Json.put(o, "display_name", u.displayName);
            Json.put(o, "profileImageUrl", u.profileImageUrl);
        }
        return o;
    }

    /** An invite (whose "name" carries the username, as the SDK reads it) or an application. */
    private JSONObject requestJson(Store.Group g, String uuid, long time, boolean invite) {
        Store.User u = store.user(uuid);
        JSONObject o = Json.obj("uuid", uuid, "key", g.key, "sentAt", Json.date(time));
        if (u != null) {
            Json.put(o, "name", invite ? u.username : u.name);
            Json.put(o, "username", u.username);
            Json.put(o, "display_name", u.displayName);
            Json.put(o, "profile_image_url", u.profileImageUrl);
        }
        return o;
    }
}
