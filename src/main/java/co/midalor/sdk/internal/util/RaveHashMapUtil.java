/*
 * Rewrites a dictionary string whose keys and values are quoted as u'…' into JSON by swapping the
 * quote marks, then reads it into a String map. Returns null if the result isn't valid JSON.
 */
package co.midalor.sdk.internal.util;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RaveHashMapUtil {

    public static HashMap<String, String> rs_mapFromMetadataString(String metadataString) {
        String unicodeSpace = metadataString.replace(" u'", "\"");
        String unicodeEntry = unicodeSpace.replace("{u'", "{\"");
        String unicodeComma = unicodeEntry.replace("',", "\",");
        String unicodeEnding = unicodeComma.replace("'}", "\"}");
        // For example, {u'a': u'b'} becomes {u'a':"b'} after the first step, {"a':"b'} after the
        // second, {"a':"b"} after the fourth and {"a":"b"} after this one.
        String corrected = unicodeEnding.replace("':", "\":");

        try {
            JSONObject jObject = new JSONObject(corrected);
            Iterator<?> keys = jObject.keys();
            HashMap<String, String> map = new HashMap<>();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                String value = jObject.getString(key);
                map.put(key, value);
            }

            return map;

        } catch (JSONException e) {
            return null;
        }
    }
}
