// Stands in for the game's backend server: the JSON and date helpers its endpoints share.
package co.midalor.stubs;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small helpers over org.json: reading request bodies, building objects and arrays, and the
 * RFC 3339 dates the SDK parses with android.text.format.Time.
 */
final class Json {

    private Json() {
    }

    /**
     * A request body as an object. An empty body, or the text "null" that the SDK sends for an
     * action without an entity, gives an empty object.
     */
    static JSONObject parse(byte[] body) {
        String text = body == null ? "" : new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty() || text.equals("null")) {
            return new JSONObject();
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new ApiError(700, "Malformed JSON body");
        }
    }

    /** Builds an object from key, value pairs; null values are left out. */
    static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            put(o, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    static void put(JSONObject o, String key, Object value) {
        try {
            o.putOpt(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONArray arr(Collection<?> values) {
        JSONArray a = new JSONArray();
        for (Object v : values) {
            a.put(v);
        }
        return a;
    }

    /** The strings of an array member; a missing member gives an empty list. */
    static List<String> strings(JSONObject o, String key) {
        List<String> out = new ArrayList<>();
        JSONArray a = o.optJSONArray(key);
        if (a != null) {
            for (int i = 0; i < a.length(); i++) {
                if (!a.isNull(i)) {
                    out.add(a.optString(i));
                }
            }
        }
        return out;
    }

    /** A string member, or null when it is missing, null or empty. */
    static String str(JSONObject o, String key) {
        if (o == null || o.isNull(key)) {
            return null;
        }
        String s = o.optString(key, null);
        return s == null || s.isEmpty() ? null : s;
    }

    static JSONObject child(JSONObject o, String key) {
        JSONObject c = o.optJSONObject(key);
        return c != null ? c : new JSONObject();
    }

    static Map<String, Object> map(JSONObject o) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            out.put(k, o.opt(k));
        }
        return out;
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    /** An instant as RFC 3339 in UTC, e.g. "2024-05-01T10:20:30.000Z". */
    static String date(Long millis) {
        return millis == null ? null : format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(new Date(millis));
    }

    /**
     * Reads the dates the SDK sends: RFC 3339 with or without fraction and offset, or a plain day.
     * Returns null for null or unreadable text.
     */
    static Long parseDate(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return OffsetDateTime.parse(text).toInstant().toEpochMilli();
        } catch (RuntimeException ignored) {
        }
        try {
            return LocalDateTime.parse(text).toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (RuntimeException ignored) {
        }
        try {
            return format("yyyy-MM-dd").parse(text).getTime();
        } catch (ParseException e) {
            return null;
        }
    }
}
