// Stands in for the game's backend server: what every group of its endpoints shares.
package co.midalor.stubs;

import org.json.JSONObject;

/**
 * Base of the endpoint groups: the store, the server (for the URLs of files it serves), and the
 * session lookup behind every "/me" request.
 */
abstract class Endpoints {

    final BackendStandIn server;
    final Store store;

    Endpoints(BackendStandIn server, Store store) {
        this.server = server;
        this.store = store;
    }

    abstract void register(Router router);

    /** The session the "Sid" header names, or error 205 (the SDK then drops its session). */
    Store.Session session(Call call) {
        String sid = call.header("Sid");
        Store.Session s = sid == null ? null : store.sessions.get(sid);
        if (s == null || store.user(s.uuid) == null) {
            throw new ApiError(205, "Session is not valid");
        }
        return s;
    }

    /** The user of the request's session. */
    Store.User me(Call call) {
        return store.user(session(call).uuid);
    }

    /** The application a request is for: the body's "app" object, else the Rave-App-UUID header. */
    static String app(Call call) {
        String app = call.json().has("app") ? Json.str(Json.child(call.json(), "app"), "uuid") : null;
        return app != null ? app : call.header("Rave-App-UUID");
    }

    /** Notes that a user used an application. */
    static void useApp(Store.User u, String app) {
        if (app != null) {
            u.apps.add(app);
            u.identities.get(u.uuid).add(app);
        }
    }

    /** An empty "data" object, the answer of a request that only changes state. */
    static JSONObject done() {
        return new JSONObject();
    }

    static void requireId(String name, String value) {
        if (value == null || !value.toLowerCase().matches("[0-9a-f]{32}")) {
            throw new ApiError(700, name + " must be 32 character hex");
        }
    }
}
