// Stands in for the game's backend server: picks the endpoint for a method and path.
package co.midalor.stubs;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes by method and path pattern. A pattern segment in braces, as in "/me/blocked/{uuid}",
 * takes any one segment; when several patterns fit, the one with the most fixed segments wins,
 * so "/me/blocked" is never read as "/me/{provider}".
 */
final class Router {

    /** Answers a call with the "data" object, or with a {@link Reply} for a file. */
    interface Handler {
        Object handle(Call call);
    }

    /** A file answer: bytes and their content type. */
    static final class Reply {
        final byte[] bytes;
        final String contentType;

        Reply(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;
        final int fixed;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = split(pattern);
            this.handler = handler;
            int n = 0;
            for (String s : segments) {
                if (!s.startsWith("{")) {
                    n++;
                }
            }
            this.fixed = n;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    void add(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    /** Finds the handler for the call's method and path, filling the call's path variables. */
    Handler find(Call call, String[] pathSegments) {
        Route best = null;
        for (Route r : routes) {
            if (r.method.equals(call.method) && matches(r, pathSegments)
                    && (best == null || r.fixed > best.fixed)) {
                best = r;
            }
        }
        if (best == null) {
            return null;
        }
        for (int i = 0; i < best.segments.length; i++) {
            String s = best.segments[i];
            if (s.startsWith("{")) {
                call.vars.put(s.substring(1, s.length() - 1), pathSegments[i]);
            }
        }
        return best.handler;
    }

    private static boolean matches(Route r, String[] path) {
        if (r.segments.length != path.length) {
            return false;
        }
        for (int i = 0; i < path.length; i++) {
            if (!r.segments[i].startsWith("{") && !r.segments[i].equals(path[i])) {
                return false;
            }
        }
        return true;
    }

    static String[] split(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                out.add(s);
            }
        }
        return out.toArray(new String[0]);
    }
}
