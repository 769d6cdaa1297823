// Stands in for the game's backend server that the SDK reaches at RaveSettings.General.ServerURL.
package co.midalor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * An in-process HTTP server on 127.0.0.1 that answers the requests the SDK sends to its backend,
 * under "/v5", with JSON of the form {"data": {...}} or {"error": {"code": .., "message": ..}}.
 * Every answer is worked out from the requests it has had: the users and sessions it created,
 * scores, lists, groups, gifts and keys they stored. It also serves the files it hands out URLs
 * for (uploaded pictures, the config bundle's resources.zip).
 * <p>
 * What a real backend gets from elsewhere, a run sets up here: the game's leaderboards,
 * achievements, gift types and config bundle, and the outside accounts (Facebook, Google, ...)
 * whose tokens it accepts. Mail it "sends", and the requests it had, can be read back.
 */
public class BackendStandIn {

    private final Store store = new Store();
    private final Router api = new Router();
    private final Router files = new Router();
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;
    private int port = -1;

    public BackendStandIn() {
        new AccountEndpoints(this, store).register(api);
        new SocialEndpoints(this, store).register(api);
        new GroupEndpoints(this, store).register(api);
        new GameEndpoints(this, store).register(api);
        files.add("GET", "/files/images/{id}", this::image);
        files.add("GET", "/files/config/{uuid}/resources.zip", this::configZip);
    }

    /** Starts listening on a free port of 127.0.0.1 and returns that port. */
    public synchronized int start() {
        if (server != null) {
            return port;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "BackendStandIn");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        port = server.getAddress().getPort();
        return port;
    }

    public synchronized int getPort() {
        return port;
    }

    /** "http://127.0.0.1:<port>", the value for RaveSettings.General.ServerURL. */
    public synchronized String getUrl() {
        return "http://127.0.0.1:" + port;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    // ---- what a run sets up

    /** Adds a leaderboard to the game; ascending boards rank lower scores first. */
    public void defineLeaderboard(String key, String name, boolean ascending) {
        synchronized (store) {
            store.leaderboards.put(key, new Store.Leaderboard(key, name, ascending));
        }
    }

    /** Adds an achievement to the game. */
    public void defineAchievement(String key, String name, String description) {
        synchronized (store) {
            store.achievements.put(key, new Store.Achievement(store.newId(), key, name, description, null));
        }
    }

    /** Adds a gift type to the game. */
    public void defineGiftType(String key, String name, boolean canGift, boolean canRequest) {
        synchronized (store) {
            store.giftTypes.put(key, new Store.GiftType(store.newId(), key, name, canGift, canRequest, store.now()));
        }
    }

    /**
     * Publishes a config bundle: its metadata is what the config request answers, and the zip is
     * served at the bundle's URL.
     */
    public void setConfigBundle(String name, String version, byte[] zip) {
        synchronized (store) {
            store.configBundle = new Store.ConfigBundle(store.newId(), name, version, zip.clone(), md5(zip), store.now());
        }
    }

    /**
     * Declares an outside account whose token the server accepts. The provider is the auth key a
     * connect plugin sends ("facebook", "google_id", "gplus") or a third-party source name.
     */
    public void addExternalAccount(String provider, String token, String uid, String displayName) {
        synchronized (store) {
            store.externalAccounts.put(provider + "\n" + token, new String[] {uid, displayName});
        }
    }

    /** Declares who an outside account is friends with on its own network (used by friend sync). */
    public void addExternalFriends(String provider, String uid, String... friendUids) {
        synchronized (store) {
            store.externalFriends.computeIfAbsent(provider + "\n" + uid, k -> new LinkedHashSet<>())
                    .addAll(Arrays.asList(friendUids));
        }
    }

    /** The mail sent to an address so far, oldest first (confirmation codes, password resets). */
    public List<String> getMail(String email) {
        synchronized (store) {
            List<String> mail = store.outbox.get(email.toLowerCase());
            return mail == null ? new ArrayList<>() : new ArrayList<>(mail);
        }
    }

    /** The requests had so far, oldest first, each as "METHOD /path body". */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The one-time code an authenticator app shows now for a two-factor secret the server issued. */
    public static String otpCode(String secret) {
        return AccountEndpoints.totp(secret, System.currentTimeMillis());
    }

    // ---- HTTP

    String fileUrl(String path) {
        return getUrl() + path;
    }

    private Object image(Call c) {
        Store.Image image = store.images.get(c.var("id"));
        return image == null ? null : new Router.Reply(image.bytes, image.contentType);
    }

    private Object configZip(Call c) {
        Store.ConfigBundle bundle = store.configBundle;
        return bundle == null || !bundle.uuid.equals(c.var("uuid")) ? null : new Router.Reply(bundle.zip, "application/zip");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String[] raw = Router.split(exchange.getRequestURI().getRawPath());
            String[] segments = new String[raw.length];
            for (int i = 0; i < raw.length; i++) {
                segments[i] = URLDecoder.decode(raw[i], StandardCharsets.UTF_8);
            }
            Call call = new Call(exchange.getRequestMethod(), String.join("/", segments),
                    query(exchange.getRequestURI().getRawQuery()), exchange.getRequestHeaders(), body);
            synchronized (requests) {
                requests.add(call.method + " " + exchange.getRequestURI().getRawPath() + " " + new String(body, StandardCharsets.UTF_8));
            }
            Router.Handler handler;
            if (segments.length > 0 && segments[0].equals("v5")) {
                handler = api.find(call, Arrays.copyOfRange(segments, 1, segments.length));
            } else {
                handler = files.find(call, segments);
            }
            Object result = null;
            if (handler != null) {
                try {
                    synchronized (store) {
                        result = handler.handle(call);
                    }
                } catch (ApiError e) {
                    send(exchange, 200, error(e.code, e.getMessage()));
                    return;
                }
            }
            if (result == null) {
                System.err.println("BackendStandIn: no answer for " + call.method + " " + exchange.getRequestURI());
                send(exchange, 404, error(404, "Not found"));
            } else if (result instanceof Router.Reply) {
                Router.Reply reply = (Router.Reply) result;
                exchange.getResponseHeaders().set("Content-Type", reply.contentType);
                exchange.sendResponseHeaders(200, reply.bytes.length == 0 ? -1 : reply.bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply.bytes);
                }
            } else {
                send(exchange, 200, Json.obj("data", result));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, error(500, String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private static JSONObject error(int code, String message) {
        return Json.obj("error", Json.obj("code", code, "message", message));
    }

    private static void send(HttpExchange exchange, int status, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
